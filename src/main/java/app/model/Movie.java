/*
 * Parses one movie JSON object into a Movie. Absent or null fields become empty strings, and the
 * added time is converted from epoch seconds into a formatted date. The movie is then registered
 * with its SeriesSection when the category id matches one, with MediaLists, and in a static map
 * keyed by stream id. The caller supplies the Calendar, and this method overwrites its time.
 */
package app.model;

import android.text.format.DateFormat;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.ui.MediaLists;

import org.json.JSONObject;

public class Movie implements  Serializable {

    public String categoryId;
    public String name;
    public String streamId;
    public String iconUrl;
    public String rating;
    public String added;

    public static Map<String,Movie> moviesById = new HashMap<>();

    public static Movie fromJson(JSONObject jsonObject, Calendar calendar) {
        Movie movie = new Movie();
        try {
            String num;
            if (jsonObject.has("num") && !jsonObject.isNull("num")) {
                num = jsonObject.getString("num");
            }

            if (jsonObject.has("name") && !jsonObject.isNull("name")) {
                movie.name = jsonObject.getString("name");
            } else {
                movie.name = "";
            }

            if (jsonObject.has("stream_id") && !jsonObject.isNull("stream_id")) {
                movie.streamId = jsonObject.getString("stream_id");
            } else {
                movie.streamId = "";
            }


            if (jsonObject.has("stream_icon") && !jsonObject.isNull("stream_icon")) {
                movie.iconUrl = jsonObject.getString("stream_icon");
            } else {
                movie.iconUrl = "";
            }

            if (jsonObject.has("category_id") && !jsonObject.isNull("category_id")) {
                movie.categoryId = jsonObject.getString("category_id");
            } else {
                movie.categoryId = "";
            }

            if (jsonObject.has("rating") && !jsonObject.isNull("rating")) {
                movie.rating = jsonObject.getString("rating");
            } else {
                movie.rating = "";
            }

            if (jsonObject.has("added") && !jsonObject.isNull("added")) {
                // added is in seconds and is multiplied by 1000 to give milliseconds; for example,
                // 60 becomes 60000 ms. The result is formatted from the calendar's fields as
                // month-day-year with a 24-hour time.
                long addedVal = jsonObject.getLong("added") * 1000;
                calendar.setTimeInMillis(addedVal);
                movie.added = DateFormat.format("MM-dd-yyyy HH:mm:ss", calendar).toString();
            } else {
                movie.added = "";
            }

            String categryId = movie.categoryId;
            // The series section is looked up by the movie's category id, so a movie joins the
            // section whose key equals its category id.
            SeriesSection series = SeriesSection.seriesSectionsById.get(categryId);
            if(series != null) {
                series.movies.add(movie);
            }

            MediaLists.addCategoryEntry(movie);

            // A later movie with the same stream id replaces the earlier entry, and all movies
            // without a stream id share the "" key.
            Movie.moviesById.put(movie.streamId, movie);

        } catch (Exception e) {
            // A failure skips the registrations that have not run yet, but the movie is still
            // returned.
            e.printStackTrace();
        }
        return movie;
    }
}
