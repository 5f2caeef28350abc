/*
 * Handles ExoPlayer events for the activity. If playback fails while a channel is selected, an
 * error overlay appears for two seconds, after which it is hidden and onInfoHidden is called.
 * Separately, the activity's reloadRunnable is posted to its handler with a four-second delay.
 * When the player reaches the ready state, videoViewLayout is hidden and the video dimensions are
 * written into the activity's resolutionText field and shown in channelResolutionView.
 */
package app.listeners;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import app.ui.StalkerProtocol;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxExoTvPlayerActivity;

public class M3uExoTvPlayerListener implements Player.EventListener {

    public final M3uTvBoxExoTvPlayerActivity activity;

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        Log.d("M3uClassicExoLiveTvBoxA", "onPlayerError: called ");


        // Errors are dropped while the activity holds no player.
        if (activity.player == null) {
            return;
        }

        if(activity.currentChannel!=null) {

            // The overlay and its hide callback are only set up when the overlay is currently
            // GONE, so repeated errors during the two seconds do not queue extra hide calls.
            if (activity.errorOverlay.getVisibility() == View.GONE) {
                activity.errorOverlay.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.errorOverlay.setVisibility(View.GONE);
                        activity.onInfoHidden();
                    }
                }, 2000);
            }


            // This post runs on every error, whether or not the overlay was already visible, so
            // each error queues its own reloadRunnable run four seconds later.
            activity.handler.postDelayed(activity.reloadRunnable, 4000);
        }

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // buffering
            case 2:
                break;
            // ready
            case 3:


                // The ready state hides videoViewLayout; a null layout is skipped.
                if (activity.videoViewLayout != null) {
                    activity.videoViewLayout.setVisibility(View.GONE);
                }


                if (activity.player != null) {
                    if (activity.channelResolutionView != null) {
                        try {
                            // With a 1280x720 stream, resolutionText becomes "1280 x 720". A null
                            // video format from ExoPlayer throws here, and the outer catch leaves
                            // the view's text unchanged.
                            activity.resolutionText = activity.player.getVideoFormat().width + " x " + activity.player.getVideoFormat().height;
                            activity.channelResolutionView.setText(activity.resolutionText);
                            try {
                                if (activity.currentChannel != null) {
                                    String resolution = StalkerProtocol.resolutionName(activity.player.getVideoFormat().width);

                                    if (activity.currentChannel.title.contains("HEVC")) {
                                        resolution += "  HEVC";
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;
        }
    }

    public M3uExoTvPlayerListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }
}
