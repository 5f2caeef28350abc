package app.ui;

import c.c.a.c_2;
import c.c.a.j_2;
import c.c.a.o.m.k_2;

import com.dalvaria.bobplayerdk.SettingActivity;

import org.json.JSONObject;

public class BackgroundConfigListener implements c.b.b.q.b
{
    public SettingActivity activity;
    
    public BackgroundConfigListener(final SettingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void a(final Object response) {
        final String s = (String) response;
        if (s != null) {
            try {
                final JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.has("back")) {
                    ((j_2)((j_2)c_2.a(this.activity).a(jsonObject.getString("back")).a(true)).a(k_2.a_4)).a(new BackgroundTarget2(this));
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
