package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalvaria.bobplayerdk.InstructionsActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class DeviceKeyRequest extends JsonObjectRequest {
	public final InstructionsActivity activity;

	public DeviceKeyRequest(InstructionsActivity activity, int method, String url, JSONObject body,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, body, listener, errorListener);
		this.activity = activity;
	}

	@Override
	public Map<String, String> getHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=utf-8");
		return headers;
	}
}
