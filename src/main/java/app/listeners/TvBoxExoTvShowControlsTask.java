/*
 * Runnable that shows the activity's search and favourite buttons each time it runs. Both views
 * must be non-null by then, or it throws.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.TvBoxExoTvPlayerActivity;

public class TvBoxExoTvShowControlsTask implements Runnable {

    public final TvBoxExoTvPlayerActivity activity;

    @Override
    public void run() {
        activity.searchButton.setVisibility(View.VISIBLE);
        activity.favouriteButton.setVisibility(View.VISIBLE);
    }

    public TvBoxExoTvShowControlsTask(TvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }
}
