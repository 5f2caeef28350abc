/*
 * Volley error listener for the settings screen that only prints the failure's stack trace. It
 * does not keep the activity it is given, so a failed request leaves the screen unchanged.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvaria.bobplayerdk.SettingActivity;

public class ErrorLogListener2 implements Response.ErrorListener
{
    public ErrorLogListener2(final SettingActivity settingActivity) {
    }
    
    @Override
    public void onErrorResponse(final VolleyError error) {
        error.printStackTrace();
    }
}
