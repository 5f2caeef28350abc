package app.player.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.OExoTvPlayerActivity;

public class ExoTvShowViewRunnable implements Runnable {
    public final OExoTvPlayerActivity activity;

    public ExoTvShowViewRunnable(OExoTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchButton.setVisibility(View.VISIBLE);
    }
}
