/*
 * Makes the search button of OVlcTvPlayerActivity visible when run.
 */
package app.player.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.OVlcTvPlayerActivity;

public class VlcTvShowViewRunnable implements Runnable {
    public final OVlcTvPlayerActivity activity;

    public VlcTvShowViewRunnable(OVlcTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This changes a view, so the runnable must be run on the main thread.
        activity.searchButton.setVisibility(View.VISIBLE);
    }
}
