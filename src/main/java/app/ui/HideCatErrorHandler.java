/*
 * Volley error listener for the category screen. It prints the error's stack trace and hides the
 * activity's connecting indicator, so the indicator does not stay up after a failed request.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvaria.bobplayerdk.HideCatActivity;

public class HideCatErrorHandler implements Response.ErrorListener {
        public final HideCatActivity activity;

        public HideCatErrorHandler(HideCatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            this.activity.hideConnectingIndicator();
        }
    }
