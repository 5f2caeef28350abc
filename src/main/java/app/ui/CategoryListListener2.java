/*
 * Takes the text body of a Volley response as a JSON array of category objects and rebuilds the
 * activity's seriesCategories from each element's category_name. Once the whole array is read, it
 * calls the activity's initAdapters.
 */
package app.ui;

import com.android.volley.Response;
import com.dalvaria.bobplayerdk.HideCatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListListener2 implements Response.Listener {
        public final HideCatActivity activity;

        public CategoryListListener2(HideCatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Object o) {
            String response = (String) o;
            try {
                // The indicator is hidden here and again in the catch, so it goes away whether
                // parsing succeeds or fails.
                activity.hideConnectingIndicator();
                // Clearing first means a repeated response replaces the list instead of appending
                // to it.
                activity.seriesCategories.clear();
                JSONArray objArray = new JSONArray(response);
                for (int i = 0; i < objArray.length(); i++) {
                    JSONObject obj = objArray.getJSONObject(i);
                    // A missing category_name throws, which ends the loop with the list only
                    // partly filled and skips initAdapters.
                    activity.seriesCategories.add(obj.getString("category_name"));
                }

                activity.initAdapters();

            } catch (Exception e) {
                activity.hideConnectingIndicator();
                e.printStackTrace();
            }

        }
    }
