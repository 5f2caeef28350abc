/*
 * Mutable holder whose page size starts at 14, while url, name and category start null and width
 * and height start at zero.
 */
package app.ui;

import java.util.HashMap;
import java.util.Vector;

public class AppConfig {
    public int pageSize = 14;
    public String url;
    public String name;
    public String category;
    public int width;
    public int height;

    static {
        new HashMap<>();
        new HashMap<>();
    }

    public AppConfig() {
        new Vector<>();
    }
}
