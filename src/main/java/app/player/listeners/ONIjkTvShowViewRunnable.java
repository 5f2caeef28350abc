/*
 * Makes the search button of ONIjkTvPlayerActivity visible when run.
 */
package app.player.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.ONIjkTvPlayerActivity;

public class ONIjkTvShowViewRunnable implements Runnable {
    public final ONIjkTvPlayerActivity activity;

    public ONIjkTvShowViewRunnable(ONIjkTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This updates a view, so the runnable has to be run on the main thread.
        activity.searchButton.setVisibility(View.VISIBLE);
    }
}
