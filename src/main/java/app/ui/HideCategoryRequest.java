/*
 * Volley string request that sends HideMobileCatActivity's requestParams as a form-encoded body.
 * It reads that map when Volley asks for parameters, not when the request is constructed.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dalvaria.bobplayerdk.HideMobileCatActivity;

import java.util.HashMap;
import java.util.Map;

public class HideCategoryRequest extends StringRequest {
    public final HideMobileCatActivity activity;

    public HideCategoryRequest(
            HideMobileCatActivity activity, int method, String eventText,
            Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, eventText, listener, errorListener);
        this.activity = activity;
    }

    // request headers
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    // form parameters taken from the activity
    @Override
    public Map<String, String> getParams() {
        if (activity.requestParams == null)
            return null;

        Map<String, String> params = new HashMap<>();
        // Copies keys and values into a fresh map at call time. A null map yields null, and Volley
        // then adds no form parameters.
        for (String key : activity.requestParams.keySet())
            params.put(key, activity.requestParams.get(key));
        return params;
    }
}
