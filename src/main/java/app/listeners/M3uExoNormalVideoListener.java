/*
 * When ExoPlayer renders the first video frame, hides videoViewLayout if it is present. It then
 * passes the track selector's current mapped track info to the activity's loadTrackGroups, at a
 * point where that info describes the stream now playing.
 */
package app.listeners;

import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.video.VideoListener;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

public class M3uExoNormalVideoListener implements VideoListener {

    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    @Override
    public void onRenderedFirstFrame() {

        Log.e("NormalExoTvAPlayerct", "play");

        if (activity.videoViewLayout != null) {
            activity.videoViewLayout.setVisibility(View.GONE);
        }
        activity.loadTrackGroups(activity.trackSelector.getCurrentMappedTrackInfo());
    }

    public M3uExoNormalVideoListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }
}
