/*
 * A player event listener bound to one activity, whose fields it reads and writes directly. When
 * playback becomes ready it shows the video size in the activity's text view. On an error it shows
 * the activity's error view for a short time and, if a player and a current item exist, posts the
 * activity's replay runnable to run later.
 */
package app.player.listeners2;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import com.dalvaria.bobplayerdk.M3uTv.M3uClassicExoMobileActivity;

public class PlayerEventListener implements Player.EventListener {
    public final M3uClassicExoMobileActivity activity;

    public PlayerEventListener(M3uClassicExoMobileActivity activity) {
        this.activity = activity;
    }

    // playback state changed; state 3 (ready) shows the video resolution
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            if (activity.exoPlayer != null && activity.resolutionText != null){
                try{
                    // For example, a format 1920 wide and 1080 high shows "1920 x 1080". A failure
                    // here, such as having no video format yet, is caught and printed.
                    activity.resolution = activity.exoPlayer.getVideoFormat().width + " x " + activity.exoPlayer.getVideoFormat().height;
                    activity.resolutionText.setText(activity.resolution);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // player error: show the error view for two seconds and schedule the retry runnable
    @Override
    public void onPlayerError(ExoPlaybackException error) {

        Log.d("ExoMobileChannelsAct", "onPlayerError: called " + activity.errorCount);
        // Checking for GONE first means that errors arriving while the view is already shown do
        // not queue more hide callbacks.
        if (activity.errorView.getVisibility() == View.GONE){
            activity.errorView.setVisibility(View.VISIBLE);
            // new Handler() binds to the calling thread's looper, so this method must be called on
            // a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.errorView.setVisibility(View.GONE);
                }
            },2000L);

        }
        if (activity.exoPlayer != null && activity.currentItem != null){
            // Each error posts one more replay, four seconds later, on the activity's handler.
            // Several errors before it runs leave several replays queued.
            activity.handler.postDelayed(activity.replayRunnable, 4000L);
        }

    }
}
