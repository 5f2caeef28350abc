package app.player.listeners2;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import c.d.a.a.e1.d0;
import c.d.a.a.g1.k_2;
import c.d.a.a.k0;
import c.d.a.a.m0;
import c.d.a.a.u0;
import c.d.a.a.v;

import com.dalvaria.bobplayerdk.M3uTv.M3uClassicExoMobileActivity;

public class PlayerEventListener implements m0.b {
    public final M3uClassicExoMobileActivity activity;

    public PlayerEventListener(M3uClassicExoMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(d0 trackGroups, k_2 trackSelections) {
    }

    @Override
    public void a(boolean isLoading) {
    }

    // playback state changed; state 3 (ready) shows the video resolution
    @Override
    public void a(boolean playWhenReady, int playbackState) {
        if (playbackState == 3) {
            if (activity.player != null && activity.resolutionView != null){
                try{
                    activity.resolutionText = activity.player.o.s_2 + " x " + activity.player.o.t;
                    activity.resolutionView.setText(activity.resolutionText);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void b(int repeatMode) {

    }

    @Override
    public void b(boolean shuffleModeEnabled) {

    }

    // player error: show the error view for two seconds and schedule the retry runnable
    @Override
    public void a(v error) {

        Log.d("ExoMobileChannelsAct", "onPlayerError: called " + activity.errorCount);
        if (activity.errorView.getVisibility() == View.GONE){
            activity.errorView.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.errorView.setVisibility(View.GONE);
                }
            },2000L);

        }
        if (activity.player != null && activity.currentSource != null){
            activity.retryHandler.postDelayed(activity.retryRunnable, 4000L);
        }

    }

    @Override
    public void a(k0 playbackParameters) {

    }

    @Override
    public void a() {

    }

    @Override
    public void a(int reason) {
    }

    @Override
    public void a(u0 timeline, Object manifest, int reason) {

    }
}
