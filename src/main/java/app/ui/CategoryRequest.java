/*
 * Volley string request that sends a form-encoded content type and body parameters, which it reads
 * from the activity when Volley asks for them.
 */
package app.ui;

import app.util.LogFormatter;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dalvaria.bobplayerdk.HideMobileCatActivity;

import java.util.HashMap;
import java.util.Map;

public class CategoryRequest extends StringRequest {
	public final HideMobileCatActivity activity;
	public CategoryRequest(HideMobileCatActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.activity = activity;
	}


	@Override
	public Map<String, String> getHeaders() {
		return LogFormatter.mapOf("Content-Type", "application/x-www-form-urlencoded");
	}

	@Override
	public Map<String, String> getParams() {
		// Returning null makes Volley send no body parameters.
		if (activity.requestParams == null) {
			return null;
		}

		// Copies the activity's map at the moment Volley builds the body, so later changes to that
		// map do not reach this request.
		Map<String, String> params = new HashMap<>();
		for (String key : activity.requestParams.keySet()) {
			params.put(key, activity.requestParams.get(key));
		}
		return params;
	}
}
