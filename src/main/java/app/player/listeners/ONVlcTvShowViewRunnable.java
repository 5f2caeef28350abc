/*
 * Makes the btnSearch view of ONVlcTvPlayerActivity visible when run.
 */
package app.player.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.ONVlcTvPlayerActivity;

public class ONVlcTvShowViewRunnable implements Runnable {
    public final ONVlcTvPlayerActivity activity;

    public ONVlcTvShowViewRunnable(ONVlcTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This touches a view, so the runnable must run on the main thread.
        activity.btnSearch.setVisibility(View.VISIBLE);
    }
}
