package app.ui;

import com.dalvaria.bobplayerdk.HideMobileCatActivity;

import java.util.HashMap;
import java.util.Map;

public class HideCategoryRequest extends c.b.b.x.m {
    public final HideMobileCatActivity activity;

    public HideCategoryRequest(
            HideMobileCatActivity activity, int method, String eventText,
            c.b.b.q.b listener, c.b.b.q.a errorListener) {
        super(method, eventText, listener, errorListener);
        this.activity = activity;
    }

    // request headers
    @Override
    public Map<String, String> d() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    // form parameters taken from the activity
    @Override
    public Map<String, String> j() {
        if (activity.requestParams == null)
            return null;

        Map<String, String> params = new HashMap<>();
        for (String key : activity.requestParams.keySet())
            params.put(key, activity.requestParams.get(key));
        return params;
    }
}
