package app.ui;

import com.dalvaria.bobplayerdk.InstructionsActivity;

import org.json.JSONObject;

public class InstructionsResponseListener implements c.b.b.q.b {
        public final InstructionsActivity instructionsActivity;

        public InstructionsResponseListener(InstructionsActivity instructionsActivity) {
            this.instructionsActivity = instructionsActivity;
        }

        @Override
        public void a(Object o) {
            JSONObject response = (JSONObject) o;
            try {
                String encrypted = response.getString("data");
                String decrypted = c.d.a.a.j1.f_2.d(encrypted);
                JSONObject jsonObject = new JSONObject(decrypted);
                String key = jsonObject.getString("device_key");
                instructionsActivity.deviceKeyText.setText(key);
            } catch (Exception e) {
                e.printStackTrace();
                InstructionsActivity.startStreamFetch(this.instructionsActivity);
            }
        }
    }
