/*
 * Handles a failed Volley request on the category screen. It logs the stack trace and hides the
 * activity's connecting indicator, which the success listeners also do when they finish.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvaria.bobplayerdk.HideCatActivity;

public class HideCatErrorListener implements Response.ErrorListener {
        public final HideCatActivity activity;

        public HideCatErrorListener(HideCatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            activity.hideConnectingIndicator();
        }
    }
