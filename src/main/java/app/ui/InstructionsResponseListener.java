package app.ui;

import app.util.LocaleHelper;

import com.android.volley.Response;
import com.dalvaria.bobplayerdk.InstructionsActivity;

import org.json.JSONObject;

/**
 * Expects a JSON object whose "data" string is passed through LocaleHelper.decrypt. The decrypted
 * text is parsed as JSON, and its device_key is shown in the activity's deviceKeyText.
 */
public class InstructionsResponseListener implements Response.Listener {
        public final InstructionsActivity instructionsActivity;

        public InstructionsResponseListener(InstructionsActivity instructionsActivity) {
            this.instructionsActivity = instructionsActivity;
        }

        @Override
        public void onResponse(Object o) {
            JSONObject response = (JSONObject) o;
            try {
                String encrypted = response.getString("data");
                String decrypted = LocaleHelper.decrypt(encrypted);
                JSONObject jsonObject = new JSONObject(decrypted);
                String key = jsonObject.getString("device_key");
                instructionsActivity.deviceKeyText.setText(key);
            } catch (Exception e) {
                // A missing "data" field, a failed decrypt, bad JSON or no device_key all land
                // here. Each of them leads to startStreamFetch, the same fallback the error
                // listener uses.
                e.printStackTrace();
                InstructionsActivity.startStreamFetch(this.instructionsActivity);
            }
        }
    }
