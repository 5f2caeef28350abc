/*
 * Fills a MoviesOneActivity's detail screen from a JSON movie-info response. Each known key of the
 * "info" object is copied into one of the activity's spareText fields, with "n/a" for a missing
 * key, and those fields then drive the poster load, the text views and the rating bar. The fields
 * are overwritten on each response, so they hold the last one handled.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.dalvaria.bobplayerdk.MoviesOneActivity;
import com.playsupremetvapk.live.R;

import org.json.JSONObject;

public class MovieInfoResponseListener implements Response.Listener<String> {
    public final MoviesOneActivity activity;
    public final String title;

    public MovieInfoResponseListener(MoviesOneActivity moviesOneActivity, String title) {
        this.activity = moviesOneActivity;
        this.title = title;
    }

    @Override
    public void onResponse(String response) {
        try{

            // A body that is not JSON or has no "info" object throws here and the outer catch
            // prints it, leaving the screen and fields unchanged.
            JSONObject infoJsonObject = new JSONObject(response).getJSONObject("info");

            // Keys map to fields as movie_image 1, genre 2, plot 3, cast 4, rating 5, director 6,
            // releasedate 7, duration 8, age 9; a JSON null value comes back from getString as the
            // text "null", not "n/a".
            if (infoJsonObject.has("movie_image")){
                activity.spareText1 = infoJsonObject.getString("movie_image");
            }else {
                activity.spareText1 = "n/a";
            }
            if (infoJsonObject.has("genre")){
                activity.spareText2 = infoJsonObject.getString("genre");
            }else {
                activity.spareText2 = "n/a";
            }
            if (infoJsonObject.has("plot")){
                activity.spareText3 = infoJsonObject.getString("plot");
            }else {
                activity.spareText3 = "n/a";
            }
            if (infoJsonObject.has("cast")){
                activity.spareText4 = infoJsonObject.getString("cast");
            }else {
                activity.spareText4 = "n/a";
            }
            if (infoJsonObject.has("rating")){
                activity.spareText5 = infoJsonObject.getString("rating");
            }else {
                activity.spareText5 = "n/a";
            }
            if (infoJsonObject.has("director")){
                activity.spareText6 = infoJsonObject.getString("director");
            }else {
                activity.spareText6 = "n/a";
            }
            if (infoJsonObject.has("releasedate")){
                activity.spareText7 = infoJsonObject.getString("releasedate");
            }else {
                activity.spareText7 = "n/a";
            }
            if (infoJsonObject.has("duration")){
                activity.spareText8 = infoJsonObject.getString("duration");
            }else {
                activity.spareText8 = "n/a";
            }
            if (infoJsonObject.has("age")){
                activity.spareText9 = infoJsonObject.getString("age");
            }else {
                activity.spareText9 = "n/a";
            }


            try {
                // An empty or "n/a" image field shows the bundled placeholder; otherwise the URL
                // is loaded, with that same placeholder shown until it arrives.
                if (activity.spareText1 == null || activity.spareText1.isEmpty() || activity.spareText1.equalsIgnoreCase("n/a")){
                    Glide.with(activity).load(Integer.valueOf(R.drawable.placeholderblue1)).into(activity.posterImage);
                }else {
                    Glide.with(activity).load(activity.spareText1).placeholder(R.drawable.placeholderblue1).into(activity.posterImage);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            // The title comes from the constructor, not the response; texts are set even when the
            // poster load failed, since that step has its own try.
            activity.titleText.setText(title);
            activity.ageText.setText(""+activity.spareText9);
            activity.genreText.setText(activity.spareText2);
            activity.yearText.setText(activity.spareText7);
            activity.lengthText.setText(activity.spareText8);
            activity.directorText.setText(""+activity.spareText6);
            activity.actorsText.setText(""+activity.spareText4);
            activity.descriptionText.setText(activity.spareText3);

            try {

                Log.d("MoviesOneActivity", "onCreateView: "+activity.spareText5);

                // A rating of null, "null", empty or "n/a" in any case sets the bar to 0.
                if (activity.spareText5 == null || "null".equals(activity.spareText5) || activity.spareText5.isEmpty() || activity.spareText5.equalsIgnoreCase("N/A")){
                    activity.ratingBar.setRating(0);
                }else {
                    // The score is halved before display, e.g. "7.4" gives 3.7; text that is not a
                    // number throws here, the inner catch prints it and the bar keeps its old
                    // value.
                    float f = Float.parseFloat(activity.spareText5);
                    float a = f/2;

                    Log.d("MoviesOneActivity", "onCreateView: "+a);
                    activity.ratingBar.setRating(a);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
