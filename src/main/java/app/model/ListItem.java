/*
 * Carries the text and icon shown for one list row. All four fields default to empty strings, and
 * three static maps index items by name, by category and by id.
 */
package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListItem implements Serializable {
    public String title = "";
    public String iconUrl = "";
    public String subtitle = "";
    public String details = "";

    public static Map<String,ListItem> itemsByName = new HashMap<>();
    public static Map<String,ListItem> itemsByCategory = new HashMap<>();
    public static Map<String,ListItem> itemsById = new HashMap<>();
}
