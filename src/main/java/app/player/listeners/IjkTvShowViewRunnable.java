/*
 * Makes the search button of OIjkTvPlayerActivity visible when run.
 */
package app.player.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.OIjkTvPlayerActivity;

public class IjkTvShowViewRunnable implements Runnable {
    public final OIjkTvPlayerActivity activity;

    public IjkTvShowViewRunnable(OIjkTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This changes a view, so the runnable must run on the main thread.
        activity.searchButton.setVisibility(View.VISIBLE);
    }
}
