/*
 * A serializable category with a name, an id and a list of ExtraInfo entries; ExtraInfo.parse uses
 * the shared static byId map.
 */
package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class Category2 implements Serializable {
    public static Map<String, Category2> byId = new HashMap<>();
    public String name;
    public String id;

    public String getName() {
       return name;
    }

    public Vector<ExtraInfo> series = new Vector<>();
}
