package app.ui;

import c.b.a.a.a;
import c.b.b.x.m;

import com.dalvaria.bobplayerdk.HideMobileCatActivity;

import java.util.HashMap;
import java.util.Map;

public class CategoryRequest extends m {
	public final HideMobileCatActivity activity;
	public CategoryRequest(HideMobileCatActivity activity, int method, String url, c.b.b.q.b listener, c.b.b.q.a errorListener) {
		super(method, url, listener, errorListener);
		this.activity = activity;
	}


	@Override
	public Map<String, String> d() {
		return a.b("Content-Type", "application/x-www-form-urlencoded");
	}

	@Override
	public Map<String, String> j() {
		if (activity.requestParams == null) {
			return null;
		}

		Map<String, String> params = new HashMap<>();
		for (String key : activity.requestParams.keySet()) {
			params.put(key, activity.requestParams.get(key));
		}
		return params;
	}
}
