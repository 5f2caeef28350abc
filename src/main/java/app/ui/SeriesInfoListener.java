/*
 * Parses a series-info JSON response. From its "info" object it copies eight fields into the
 * activity's textSlot1 to textSlot8, using "n/a" for any that are missing. It then loads the cover
 * into the poster with Glide, fills the detail text views, and sets the rating bar to half the
 * numeric rating. The slots hold name, cover, genre, plot, cast, director, release date and
 * rating, in slot order 1 to 6, 7 and 8.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dalvaria.bobplayerdk.TvSeriesOneActivity;
import com.playsupremetvapk.live.R;

import org.json.JSONObject;

public class SeriesInfoListener implements Response.Listener {
        public final TvSeriesOneActivity activity;

        public SeriesInfoListener(TvSeriesOneActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Object o) {
            String response = (String) o;
            try {
                JSONObject jsonObj = new JSONObject(response);
                // Without an "info" object this throws, and the outer catch leaves every slot and
                // view unchanged.
                JSONObject jsonObject = jsonObj.getJSONObject("info");

                // has() is true even when the value is JSON null. In that case getString returns
                // the text "null", which the rating check further down rules out.
                if (jsonObject.has("name")) {
                    activity.textSlot1 = jsonObject.getString("name");
                } else {
                    activity.textSlot1 = "n/a";
                }

                if (jsonObject.has("cover")) {
                    activity.textSlot2 = jsonObject.getString("cover");
                } else {
                    activity.textSlot2 = "n/a";
                }

                if (jsonObject.has("genre")) {
                    activity.textSlot3 = jsonObject.getString("genre");
                } else {
                    activity.textSlot3 = "n/a";
                }

                if (jsonObject.has("plot")) {
                    activity.textSlot4 = jsonObject.getString("plot");
                } else {
                    activity.textSlot4 = "n/a";
                }

                if (jsonObject.has("cast")) {
                    activity.textSlot5 = jsonObject.getString("cast");
                } else {
                    activity.textSlot5 = "n/a";
                }

                if (jsonObject.has("rating")) {
                    // The rating is stored in textSlot8, out of field order, and is read only by
                    // the rating-bar code below.
                    activity.textSlot8 = jsonObject.getString("rating");
                } else {
                    activity.textSlot8 = "n/a";
                }

                if (jsonObject.has("director")) {
                    activity.textSlot6 = jsonObject.getString("director");
                } else {
                    activity.textSlot6 = "n/a";
                }

                if (jsonObject.has("releaseDate")) {
                    activity.textSlot7 = jsonObject.getString("releaseDate");
                } else {
                    activity.textSlot7 = "n/a";
                }

                // The poster load has its own try, so an image failure does not stop the text
                // fields from being filled.
                try {
                    // A missing cover leaves textSlot2 as "n/a", which is not empty, so this
                    // branch runs and tries to load that string with the placeholder shown.
                    if (activity.textSlot2 != null && !activity.textSlot2.isEmpty()) {
                        ((RequestBuilder<Drawable>) Glide.with(activity).load(activity.textSlot2).placeholder(R.drawable.placeholderblue1)).into(activity.poster);
                    } else {
                        // Reached only when the server sends an empty cover string. The
                        // placeholder drawable itself is loaded.
                        Glide.with(activity).load(Integer.valueOf(R.drawable.placeholderblue1)).into(activity.poster);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.movieName.setText(activity.textSlot1);
                // age and length are always blanked, because the info object gives no values for
                // them.
                activity.age.setText("");
                activity.genre.setText(activity.textSlot3);
                activity.year.setText(activity.textSlot7);
                activity.length.setText("");
                activity.director.setText("" + activity.textSlot6);
                activity.actors.setText("" + activity.textSlot5);
                activity.description.setText(activity.textSlot4);
                // The rating has its own try, so a bad number only affects the rating bar, after
                // the text fields are already set.
                try {
                    Log.d("TvSeriesOneActivity", "onCreateView: " + activity.textSlot8);
                    // Ruled out are null, the text "null", an empty string and "n/a" in any letter
                    // case. Each of these sets the bar to 0.
                    if (activity.textSlot8 != null && !"null".equals(activity.textSlot8) && !activity.textSlot8.isEmpty() && !activity.textSlot8.equalsIgnoreCase("N/A")) {
                        // Halving maps a 0 to 10 score onto the bar, so "8.4" gives 4.2. Text such
                        // as "8/10" throws NumberFormatException and leaves the bar as it was.
                        float rating = Float.parseFloat(activity.textSlot8) / 2;
                        Log.d("TvSeriesOneActivity", "onCreateView: " + rating);
                        activity.ratingBar.setRating(rating);
                    } else {
                        activity.ratingBar.setRating(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
