/*
 * Volley string request sent with a form-urlencoded Content-Type header, whose form parameters are
 * copied from the HideCatActivity's requestParams each time Volley asks for them.
 */
package app.ui;

import app.util.LogFormatter;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dalvaria.bobplayerdk.HideCatActivity;

import java.util.HashMap;
import java.util.Map;

public class HideCatRequest2 extends StringRequest {
    public final HideCatActivity activity;

    public HideCatRequest2(HideCatActivity activity, int method, String url, Response.Listener<String> activity1, Response.ErrorListener errorListener) {
        super(method, url, activity1, errorListener);
        this.activity = activity;
    }

    /**
     * Passing some request headers
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers =
                LogFormatter.mapOf("Content-Type", "application/x-www-form-urlencoded");

        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        // With no parameter map on the activity, null is returned and Volley sends the request
        // without a body.
        if (activity.requestParams == null){
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();

        // Each call copies the entries into a new HashMap, so the returned map is separate from
        // the activity's map.
        for (String key : activity.requestParams.keySet()){
            params.put(key,activity.requestParams.get(key));
        }

        return params;
    }

}
