/*
 * Runnable that makes the activity's search and favourite buttons visible whenever it runs. Both
 * button fields must already be set, or it throws.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.TvBoxExoNormalTvPlayerActivity;

public class TvBoxExoNormalShowControlsTask implements Runnable {

    public final TvBoxExoNormalTvPlayerActivity activity;

    @Override
    public void run() {
        activity.searchButton.setVisibility(View.VISIBLE);
        activity.favouriteButton.setVisibility(View.VISIBLE);
    }

    public TvBoxExoNormalShowControlsTask(TvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }
}
