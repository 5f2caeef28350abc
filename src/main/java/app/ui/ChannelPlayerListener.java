package app.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.dalvaria.bobplayerdk.ExoMobileChannelsActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Listens to ExoPlayer events for the channel screen. When the state becomes STATE_READY, it
 * writes the video size into the activity's resolution field and label. On a player error, it
 * shows errorView for 2 seconds and schedules the activity's restartRunnable on the activity's
 * handler after 4 seconds.
 */
public class ChannelPlayerListener implements Player.EventListener {
        public final ExoMobileChannelsActivity activity;

        public ChannelPlayerListener(ExoMobileChannelsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {
                // Both are checked because either may not exist yet when the player reports ready.
                if (activity.exoPlayer != null && activity.channelResolution != null) {
                    try {
                        // For a 1920 by 1080 stream this gives "1920 x 1080". The try absorbs any
                        // exception, such as when no video format is known yet.
                        activity.resolution = activity.exoPlayer.getVideoFormat().width + " x " + activity.exoPlayer.getVideoFormat().height;
                        activity.channelResolution.setText(activity.resolution);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.d("ExoMobileChannelsAct", "onPlayerError: called " + activity.errorCount);
            // Acting only when the view is GONE keeps errors that arrive inside the 2 second
            // window from posting more hide callbacks.
            if (activity.errorView.getVisibility() == View.GONE) {
                activity.errorView.setVisibility(View.VISIBLE);
                // The new Handler binds to the calling thread's looper, so the hide runs on that
                // same thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.errorView.setVisibility(View.GONE);
                    }
                }, 2000);
            }
            // The restart is posted on every error, regardless of the banner, but only while a
            // player and a current channel are set.
            if (activity.exoPlayer != null && activity.currentChannel != null) {
                activity.handler.postDelayed(activity.restartRunnable, 4000);
            }
        }
    }
