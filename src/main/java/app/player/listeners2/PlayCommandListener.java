/*
 * A video listener that works only through the public fields and methods of the activity it is
 * given. That activity's track selector must therefore be set before any frame is rendered.
 */
package app.player.listeners2;

import android.util.Log;

import com.google.android.exoplayer2.video.VideoListener;

import com.dalvaria.bobplayerdk.M3uTv.M3uClassicExoMobileActivity;

public class PlayCommandListener implements VideoListener
{
    public final M3uClassicExoMobileActivity activity;

    public PlayCommandListener(M3uClassicExoMobileActivity activity) {
        this.activity = activity;
    }

    // resets the error count and reads the tracks of the current channel
    @Override
    public void onRenderedFirstFrame() {

        Log.e("ExoMobileChannelsAct", "play");
        activity.errorCount = 0;
        activity.loadTracks(activity.trackSelector.getCurrentMappedTrackInfo());

    }
}
