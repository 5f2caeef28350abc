/*
 * Makes the search button of ONExoTvPlayerActivity visible when run.
 */
package app.player.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.ONExoTvPlayerActivity;

public class ExoTvShowViewRunnable implements Runnable {
    public final ONExoTvPlayerActivity activity;

    public ExoTvShowViewRunnable(ONExoTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This touches a view, so the runnable must run on the main thread.
        activity.searchButton.setVisibility(View.VISIBLE);
    }
}
