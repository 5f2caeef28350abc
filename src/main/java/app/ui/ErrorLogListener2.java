package app.ui;

import c.b.b.u;

import com.dalvaria.bobplayerdk.SettingActivity;

public class ErrorLogListener2 implements c.b.b.q.a
{
    public ErrorLogListener2(final SettingActivity settingActivity) {
    }
    
    @Override
    public void a(final u error) {
        error.printStackTrace();
    }
}
