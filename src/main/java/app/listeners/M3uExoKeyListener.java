/*
 * Key handler that moves focus to the player's channel list when the D-pad left key (code 21) goes
 * down. It returns false on every path, so the view's default key handling still runs.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxExoTvPlayerActivity;

public class M3uExoKeyListener implements View.OnKeyListener {
    public final M3uTvBoxExoTvPlayerActivity activity;

    public M3uExoKeyListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // 21: D-pad left
        if (i == 21 && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                activity.channelList.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
