/*
 * Key listener for a HideCatFragment's button: a left D-pad press moves focus to the settings list
 * of the hosting activity, which must be a SettingActivity or the cast throws.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.dalvaria.bobplayerdk.SettingActivity;

public class ButtonKeyListener implements View.OnKeyListener {
    public final HideCatFragment fragment;

    public ButtonKeyListener(HideCatFragment hideCatFragment) {
        this.fragment = hideCatFragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN){
            ((SettingActivity) fragment.getActivity()).focusSettingsList();
            // Both branches return false, so the key is never consumed and default handling still
            // runs.
            return false;
        }else {
            return false;
        }
    }
}
