/*
 * Key listener for the parental control fragment that moves focus to the hosting SettingActivity's
 * settings list when D-pad left is pressed. It returns false, so the view's normal key handling
 * still runs.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.dalvaria.bobplayerdk.SettingActivity;

public class SettingKeyListener2 implements View.OnKeyListener
{
    public ParentalControlFragment fragment;
    
    public SettingKeyListener2(final ParentalControlFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
        // Only ACTION_DOWN triggers the move, so one press and its release move focus once. The
        // cast requires the fragment to be attached to a SettingActivity.
        if (n == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity)this.fragment.getActivity()).focusSettingsList();
        }
        return false;
    }
}
