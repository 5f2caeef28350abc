/*
 * On a D-pad left press, moves focus to the activity's chanList. catList is made unfocusable for
 * the move and becomes focusable again after 200 ms.
 */
package app.player.listeners;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.ONVlcTvPlayerActivity;

public class ONVlcTvKeyListener implements View.OnKeyListener {
    public final ONVlcTvPlayerActivity activity;

    public ONVlcTvKeyListener(ONVlcTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                // Keep focus from landing back here while it moves to the channel list
                activity.catList.setFocusable(false);
                activity.chanList.requestFocus();
                // The Handler is tied to the looper of the thread handling the key, so the restore
                // runs there after 200 ms. A repeated press inside that window disables catList
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.catList.setFocusable(true);
                    }
                },200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning false leaves the event unconsumed, so default key handling still runs.
        return false;
    }
}
