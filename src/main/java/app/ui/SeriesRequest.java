/*
 * A Volley string request for the series screen. Every call to getHeaders reports a
 * form-urlencoded Content-Type. getParams builds the form body from the activity's requestParams,
 * reading them only when Volley prepares the request.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dalvaria.bobplayerdk.TvSeriesOneActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SeriesRequest extends StringRequest {
        public final TvSeriesOneActivity activity;

        public SeriesRequest(TvSeriesOneActivity activity, int method, String url, Response.Listener stringListener, Response.ErrorListener errorListener) {
            super(method, url, stringListener, errorListener);
            this.activity = activity;
        }

        @Override
        public Map<String, String> getHeaders() {
            // The header map is rebuilt on each call, with Content-Type as its only entry.
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            return headers;
        }

        @Override
        public Map<String, String> getParams() {
            // With no requestParams the method returns null, and Volley then sends no encoded form
            // body.
            if (activity.requestParams == null) {
                return null;
            } else {
                Map<String, String> map = new HashMap<>();

                // The entries are copied key by key, so later changes to requestParams do not
                // change a map that has already been returned.
                Iterator iterator = activity.requestParams.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = activity.requestParams.get(key);
                    map.put(key, value);
                }

                return map;
            }
        }
    }
