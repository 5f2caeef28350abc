/*
 * Volley listener that parses the response as a JSON array and replaces the activity's
 * vodCategories with each entry's "category_name". It then asks the activity to load series
 * categories.
 */
package app.ui;

import com.android.volley.Response;
import com.dalvaria.bobplayerdk.HideMobileCatActivity;

import org.json.JSONArray;

public class CategoryListListener implements Response.Listener {
    public final HideMobileCatActivity activity;

    public CategoryListListener(HideMobileCatActivity activity) {
        this.activity = activity;
    }

    // response callback with the category list as JSON text
    @Override
    public void onResponse(Object response) {
        String result = (String)response;
        try {
            // Cleared before parsing, so a response that fails to parse leaves the list empty or
            // partly filled and loadSeriesCategories is skipped. For example,
            // [{"category_name":"A"},{"category_name":"B"}] yields A, B.
            activity.vodCategories.clear();
            JSONArray categories = new JSONArray(result);
            for (int i = 0; i < categories.length(); i++)
                activity.vodCategories.add(categories.getJSONObject(i).getString("category_name"));
            activity.loadSeriesCategories();
        } catch (Exception e) { e.printStackTrace(); }
    }
}
