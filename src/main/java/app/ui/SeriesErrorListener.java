package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.dalvaria.bobplayerdk.TvSeriesOneActivity;

/**
 * Logs the Volley error message under the TvSeriesOneActivity tag and does nothing else, so the
 * screen keeps whatever it already shows.
 */
public class SeriesErrorListener implements Response.ErrorListener {
        public SeriesErrorListener(TvSeriesOneActivity activity) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("TvSeriesOneActivity", "Volley error : " + error.getMessage());
        }
    }
