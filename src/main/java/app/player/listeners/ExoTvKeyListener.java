/*
 * On a D-pad left press, moves focus from the watched view to the activity's channel list.
 */
package app.player.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.ONExoTvPlayerActivity;

public class ExoTvKeyListener implements View.OnKeyListener {
    public final ONExoTvPlayerActivity activity;

    public ExoTvKeyListener(ONExoTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN counts, so releasing the key does nothing.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                activity.channelList.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false leaves the event unconsumed, so default key handling still runs.
        return false;
    }
}
