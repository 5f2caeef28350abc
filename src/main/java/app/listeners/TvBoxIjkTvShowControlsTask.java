/*
 * Runnable that makes the activity's search and favourite buttons visible when run. Both must be
 * set before it runs, or it throws.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.TvBoxIjkTvPlayerActivity;

public class TvBoxIjkTvShowControlsTask implements Runnable {

    public final TvBoxIjkTvPlayerActivity activity;

    @Override
    public void run() {
        activity.searchButton.setVisibility(View.VISIBLE);
        activity.favouriteButton.setVisibility(View.VISIBLE);
    }

    public TvBoxIjkTvShowControlsTask(TvBoxIjkTvPlayerActivity activity) {
        this.activity = activity;
    }
}
