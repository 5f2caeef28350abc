/*
 * On a Volley error, prints the stack trace and falls back to
 * InstructionsActivity.startStreamFetch. InstructionsResponseListener falls back to the same call
 * when its parsing fails.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvaria.bobplayerdk.InstructionsActivity;

public class InstructionsErrorListener implements Response.ErrorListener {
        public final InstructionsActivity activity;

        public InstructionsErrorListener(InstructionsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            InstructionsActivity.startStreamFetch(this.activity);
        }
    }
