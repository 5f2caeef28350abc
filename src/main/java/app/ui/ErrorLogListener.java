/*
 * Volley error callback that logs each failure under the "mylog" tag with a "Volley error : "
 * prefix; the activity argument is not kept.
 */
package app.ui;

import app.util.LogFormatter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvaria.bobplayerdk.HideMobileCatActivity;

public class ErrorLogListener implements Response.ErrorListener {
	public ErrorLogListener(HideMobileCatActivity activity) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LogFormatter.logError(error, LogFormatter.builder("Volley error : "), "mylog");
	}
}
