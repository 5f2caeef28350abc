/*
 * Builds Category objects from JSON and registers each one in two static lookup maps, one by title
 * and one by id; episodes, loaded and total are left for other code to fill.
 */
package app.ui;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class Category extends AppConfig {

    public static Map<String, Category> byTitle = new HashMap<>();
    public static Map<String, Category> byId = new HashMap<>();
    public Vector<Movie> episodes = new Vector<>();
    public boolean loaded;
    public int total;

    public static Category fromJson(JSONObject json) {
        Category item = null;
        try {
            item = new Category();
            item.category = json.getString("id");
            item.name = json.getString("title");
            // Without an alias the url falls back to the title, e.g. {"id":"7","title":"News"}
            // gives url "News".
            item.url = json.has("alias") ? json.getString("alias") : item.name;
            item.height = json.has("censored") ? json.getInt("censored") : 0;
            // Registration runs only after every field parses, so an item that fails is never
            // stored; a later item with the same title or id replaces the earlier one.
            byTitle.put(item.name, item);
            byId.put(item.category, item);
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

}
