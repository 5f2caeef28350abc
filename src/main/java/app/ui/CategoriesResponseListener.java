/*
 * Volley success callback that fills the activity's series category names from a JSON array
 * response and then asks the activity to rebind its lists.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.dalvaria.bobplayerdk.HideMobileCatActivity;

import org.json.JSONArray;

public class CategoriesResponseListener implements Response.Listener {
	public final HideMobileCatActivity activity;
	public CategoriesResponseListener(HideMobileCatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object response) {
		// The cast works only when the response is a String, as a StringRequest delivers.
		String catlist = (String) response;
		try {
			// The list is cleared first so a repeated response replaces the names instead of
			// appending. If parsing then fails, the list stays partly filled and the rebind is
			// skipped.
			activity.seriesCategories.clear();
			JSONArray array = new JSONArray(catlist);
			for (int i = 0; i < array.length(); i++) {
				activity.seriesCategories.add(array.getJSONObject(i).getString("category_name"));
			}
			Log.d("HideMobileCatActivity", "onCreate: " + activity.liveCategories.size());
			Log.d("HideMobileCatActivity", "onCreate: " + activity.vodCategories.size());
			Log.d("HideMobileCatActivity", "onCreate: " + activity.seriesCategories.size());
			activity.bindCategoryLists();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
