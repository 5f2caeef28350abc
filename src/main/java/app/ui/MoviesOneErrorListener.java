/*
 * Volley error listener that only logs the failure with a "Volley error : " prefix under the
 * "MoviesOneActivity" tag; the activity argument is not kept.
 */
package app.ui;

import app.util.LogFormatter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvaria.bobplayerdk.MoviesOneActivity;

public class MoviesOneErrorListener implements Response.ErrorListener {
    public MoviesOneErrorListener(MoviesOneActivity moviesOneActivity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LogFormatter.logError(error, LogFormatter.builder("Volley error : "), "MoviesOneActivity");
    }
}
