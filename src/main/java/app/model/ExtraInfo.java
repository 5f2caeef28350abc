/*
 * Builds a serializable string record from one JSON object and registers it in shared lookups.
 * Each optional field that is missing or JSON null becomes an empty string. After the fields are
 * filled, the record is added to the series list of the Category2 found by its category id, then
 * passed to MediaLists.addExtra, and then stored in seriesById under its series id.
 */
package app.model;

import android.text.format.DateFormat;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.MediaLists;

public class ExtraInfo implements Serializable {

  public static ExtraInfo parse(JSONObject json, Calendar calendar) {
    ExtraInfo info = new ExtraInfo();
    try {
      if (json.has("num") && !json.isNull("num"))
        json.getString("num");

        if (json.has("name") && !json.isNull("name"))
            info.name = json.getString("name");
        else info.name  = "";

        if (json.has("series_id") && !json.isNull("series_id"))
            info.seriesId = json.getString("series_id");
        else info.seriesId  = "";

        if (json.has("cover") && !json.isNull("cover"))
            info.cover = json.getString("cover");
        else info.cover  = "";

        if (json.has("category_id") && !json.isNull("category_id"))
            info.categoryId = json.getString("category_id");
        else info.categoryId  = "";

      if (json.has("rating") && !json.isNull("rating"))
            info.rating = json.getString("rating");
      else info.rating  = "";

        if (json.has("releaseDate") && !json.isNull("releaseDate"))
            info.releaseDate = json.getString("releaseDate");
        else info.releaseDate  = "";

        if (json.has("youtube_trailer") && !json.isNull("youtube_trailer"))
            info.youtubeTrailer = json.getString("youtube_trailer");
        else info.youtubeTrailer  = "";

        if (json.has("last_modified") && !json.isNull("last_modified")) {
            // The value is read as seconds: 1500000000 becomes 1500000000000 ms. The caller's
            // calendar is changed here, and its time zone decides the formatted text.
            calendar.setTimeInMillis(json.getLong("last_modified") * 1000);
            info.lastModified = DateFormat.format("MM-dd-yyyy HH:mm:ss", calendar).toString();
        }
      else info.lastModified  = "";

        Category2 category = Category2.byId.get(info.categoryId);
        if (category != null)
            category.series.add(info);
        MediaLists.addExtra(info);
        // A later record with the same series id replaces the earlier one, and all records without
        // an id share the empty-string key.
        ExtraInfo.seriesById.put(info.seriesId, info);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return info;
  }

    public String name;
    public String cover;
    public String seriesId;
    public String categoryId;
    public String rating;
    public String releaseDate;
    public String youtubeTrailer;
    public String lastModified;
    public static Map<String, ExtraInfo> seriesById = new HashMap<>();
}
