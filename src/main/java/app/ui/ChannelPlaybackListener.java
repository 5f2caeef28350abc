/*
 * When the player renders its first video frame, resets the activity's error counter and asks the
 * activity to load tracks from the track selector's current mapped track info.
 */
package app.ui;

import android.util.Log;

import com.dalvaria.bobplayerdk.ExoMobileChannelsActivity;

import com.google.android.exoplayer2.video.VideoListener;

public class ChannelPlaybackListener implements VideoListener {
        public final ExoMobileChannelsActivity activity;

        public ChannelPlaybackListener(ExoMobileChannelsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRenderedFirstFrame() {
            Log.e("ExoMobileChannelsAct", "play");
            // Zeroing here records that playback came back. ChannelPlayerListener logs this
            // counter on each player error.
            activity.errorCount = 0;
            activity.loadTracks(activity.trackSelector.getCurrentMappedTrackInfo());
        }
    }
