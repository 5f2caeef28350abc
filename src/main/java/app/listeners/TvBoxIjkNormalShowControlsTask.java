/*
 * Runnable that sets the activity's search and favourite buttons to VISIBLE on each run. Both
 * fields must be assigned beforehand, or it throws.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.TvBoxIjkNormalTvPlayerActivity;

public class TvBoxIjkNormalShowControlsTask implements Runnable {

    public final TvBoxIjkNormalTvPlayerActivity activity;

    @Override
    public void run() {
        activity.searchButton.setVisibility(View.VISIBLE);
        activity.favouriteButton.setVisibility(View.VISIBLE);
    }

    public TvBoxIjkNormalShowControlsTask(TvBoxIjkNormalTvPlayerActivity activity) {
        this.activity = activity;
    }
}
