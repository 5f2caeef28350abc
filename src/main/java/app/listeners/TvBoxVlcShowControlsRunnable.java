/*
 * Task that makes the VLC TV box player's search and favourite buttons visible. It changes views,
 * so it has to run on the UI thread.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.TvBoxVlcTvPlayerActivity;

public class TvBoxVlcShowControlsRunnable implements Runnable {
    public final TvBoxVlcTvPlayerActivity activity;

    public TvBoxVlcShowControlsRunnable(TvBoxVlcTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchButton.setVisibility(View.VISIBLE);
        activity.favouriteButton.setVisibility(View.VISIBLE);
    }
}
