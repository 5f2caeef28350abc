/*
 * Holds a category's id, name and channel list, plus a static id-to-category map that
 * Channel.fromJson looks up to attach each parsed channel to its category.
 */
package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class Category implements Serializable {
    public String categoryId;
    public String categoryName;

    public static Map<String,Category> categoriesById = new HashMap<>();
    public Vector<Channel> channels = new Vector<>();
    public static Category findById(String categoryId) {
        return categoriesById.get(categoryId);
    }

}
