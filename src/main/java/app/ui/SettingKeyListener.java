/*
 * Key listener for the clear-cache button. On key-down of D-pad left it asks the host
 * SettingActivity to focus its settings list, and it always returns false so the key still reaches
 * normal handling.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.dalvaria.bobplayerdk.SettingActivity;

public class SettingKeyListener implements View.OnKeyListener {

    public final ClearCacheFragment clearFragment;

    public SettingKeyListener(ClearCacheFragment clearFragment) {
        this.clearFragment = clearFragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    ((SettingActivity) clearFragment.getActivity()).focusSettingsList();
                break;
        }
        return false;
    }
}
