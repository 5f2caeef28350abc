/*
 * Volley error listener that only logs the failure with a "Volley error : " prefix under the
 * "mylog" tag; the activity argument is not kept.
 */
package app.ui;

import app.util.LogFormatter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvaria.bobplayerdk.HideMobileCatActivity;

public class HideMobileCatErrorListener implements Response.ErrorListener {
    public HideMobileCatErrorListener(HideMobileCatActivity hideMobileCatActivity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LogFormatter.logError(error, LogFormatter.builder("Volley error : "), "mylog");
    }
}
