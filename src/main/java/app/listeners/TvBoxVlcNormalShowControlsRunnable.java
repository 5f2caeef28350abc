/*
 * Task that makes the normal VLC TV box player's search and favourite buttons visible. It changes
 * view visibility, so it has to run on the UI thread.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.TvBoxVlcNormalTvPlayerActivity;

public class TvBoxVlcNormalShowControlsRunnable implements Runnable {
    public final TvBoxVlcNormalTvPlayerActivity activity;

    public TvBoxVlcNormalShowControlsRunnable(TvBoxVlcNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchButton.setVisibility(View.VISIBLE);
        activity.favouriteButton.setVisibility(View.VISIBLE);
    }
}
