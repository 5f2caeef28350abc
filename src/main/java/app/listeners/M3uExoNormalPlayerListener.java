/*
 * Reacts to ExoPlayer events for the activity. On a playback error while a channel is selected, it
 * shows an error overlay for two seconds, then hides it and calls onInfoTimeout. Separately, it
 * posts the activity's hideCurrentTask to the activity's handler four seconds later. When the
 * player becomes ready, it hides videoViewLayout and writes the video size as "width x height"
 * into categoryLabel and resolutionText.
 */
package app.listeners;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import app.ui.StalkerProtocol;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

public class M3uExoNormalPlayerListener implements Player.EventListener {

    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        Log.d("NormalExoTvAPlayerct", "onPlayerError: called ");


        // Errors are ignored while the activity holds no player.
        if (activity.player == null) {
            return;
        }

        if(activity.currentChannel!=null) {

            // The GONE check means an error that arrives while the overlay is showing does not
            // post a second hide callback.
            if (activity.errorOverlay.getVisibility() == View.GONE) {
                activity.errorOverlay.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.errorOverlay.setVisibility(View.GONE);
                        activity.onInfoTimeout();
                    }
                }, 2000);
            }


            // This post is not guarded like the overlay, so each error schedules its own run of
            // hideCurrentTask four seconds later.
            activity.handler.postDelayed(activity.hideCurrentTask, 4000);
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


                // videoViewLayout may be null, so it is checked before being hidden once playback
                // is ready.
                if (activity.videoViewLayout != null) {
                    activity.videoViewLayout.setVisibility(View.GONE);
                }


                if (activity.player != null) {
                    if (activity.resolutionText != null) {
                        try {
                            // For a 1920x1080 stream the label reads "1920 x 1080". If
                            // getVideoFormat returns null, as ExoPlayer does when no video track
                            // is selected, the outer catch absorbs the exception and the label
                            // keeps its previous text.
                            activity.categoryLabel = activity.player.getVideoFormat().width + " x " + activity.player.getVideoFormat().height;
                            activity.resolutionText.setText(activity.categoryLabel);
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

    public M3uExoNormalPlayerListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }
}
