package app.ui;

import android.util.Log;

import com.dalvaria.bobplayerdk.ExoMobileChannelsActivity;

public class ChannelPlaybackListener implements c.d.a.a.t0.c_2 {
        public final ExoMobileChannelsActivity activity;

        public ChannelPlaybackListener(ExoMobileChannelsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void a(int audioSessionId, int trackGroupIndex, int trackIndex, float aspectRatio) {
        }

        @Override
        public void b() {
            Log.e("ExoMobileChannelsAct", "play");
            activity.errorCount = 0;
            activity.onPlaybackStarted(activity.playingChannel.streamId);
        }
    }
