/*
 * Describes a series section by name, icon and category id. Movie.fromJson appends to movies any
 * movie whose category id is a key in seriesSectionsById.
 */
package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SeriesSection implements Serializable {
    public String name;
    public String iconUrl;
    public String categoryId;
    public Vector<Movie> movies = new Vector<Movie>();
    public static Map<String,SeriesSection> seriesSectionsById = new HashMap<String, SeriesSection>();
}
