/*
 * On a D-pad left press, moves focus to the activity's chanList. focusGuard is made unfocusable
 * while focus moves and becomes focusable again 200 ms later.
 */
package app.player.listeners;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.ONIjkTvPlayerActivity;

public class ONIjkTvKeyListener implements View.OnKeyListener {
    public final ONIjkTvPlayerActivity activity;

    public ONIjkTvKeyListener(ONIjkTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                // Keep focus from landing back here while it moves to the channel list
                activity.focusGuard.setFocusable(false);
                activity.chanList.requestFocus();
                // The Handler uses the looper of the thread handling the key, so the restore runs
                // on that thread after 200 ms. Pressing again within the delay disables focusGuard
                // once more.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.focusGuard.setFocusable(true);
                    }
                },200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false leaves the event unconsumed, so default handling still applies.
        return false;
    }
}
