/*
 * On ExoPlayer's first rendered frame, hides videoViewLayout when it exists. It then hands the
 * track selector's current mapped track info to the activity's updateTrackLists, so the lists are
 * built from the stream that is actually rendering.
 */
package app.listeners;

import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.video.VideoListener;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxExoTvPlayerActivity;

public class M3uExoTvVideoListener implements VideoListener {

    public final M3uTvBoxExoTvPlayerActivity activity;

    @Override
    public void onRenderedFirstFrame() {

        Log.e("M3uClassicExoLiveTvBoxA", "play");

        if (activity.videoViewLayout != null) {
            activity.videoViewLayout.setVisibility(View.GONE);
        }
        activity.updateTrackLists(activity.trackSelector.getCurrentMappedTrackInfo());
    }

    public M3uExoTvVideoListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }
}
