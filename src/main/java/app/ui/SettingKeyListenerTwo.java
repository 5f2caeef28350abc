/*
 * Key listener for the parental control fragment that moves focus to the settings list on D-pad
 * left. It still returns false, so other handlers see the key.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.dalvaria.bobplayerdk.SettingActivity;

public class SettingKeyListenerTwo implements View.OnKeyListener
{
    public ParentalControlFragment fragment;
    
    public SettingKeyListenerTwo(final ParentalControlFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
        // Key-up events are ignored, so each press moves focus once. getActivity() must return a
        // SettingActivity for the cast to succeed.
        if (n == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity)this.fragment.getActivity()).focusSettingsList();
        }
        return false;
    }
}
