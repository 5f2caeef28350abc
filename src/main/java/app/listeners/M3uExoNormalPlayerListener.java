package app.listeners;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import app.ui.StalkerProtocol;

import c.d.a.a.e1.d0;
import c.d.a.a.g1.k_2;
import c.d.a.a.k0;
import c.d.a.a.m0;
import c.d.a.a.u0;
import c.d.a.a.v;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

public class M3uExoNormalPlayerListener implements m0.b {

    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    @Override
    public void a() {

    }

    @Override
    public void a(d0 trackGroups, k_2 trackSelections) {

    }

    @Override
    public void a(u0 timeline, Object manifest, int reason) {

    }

    @Override
    public void a(k0 playbackParameters) {

    }

    @Override
    public void a(v error) {

        Log.d("NormalExoTvAPlayerct", "onPlayerError: called ");


        if (activity.player == null) {
            return;
        }

        if(activity.currentChannel!=null) {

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


            activity.uiHandler.postDelayed(activity.hideCurrentTask, 4000);
        }

    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void b(boolean shuffleModeEnabled) {

    }

    @Override
    public void b(int repeatMode) {

    }

    @Override
    public void a(int reason) {

    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // buffering
            case 2:
                break;
            // ready
            case 3:


                if (activity.videoViewLayout != null) {
                    activity.videoViewLayout.setVisibility(View.GONE);
                }


                if (activity.player != null) {
                    if (activity.resolutionText != null) {
                        try {
                            activity.categoryLabel = activity.player.o.s_2 + " x " + activity.player.o.t;
                            activity.resolutionText.setText(activity.categoryLabel);
                            try {
                                if (activity.currentChannel != null) {
                                    String resolution = StalkerProtocol.resolutionName(activity.player.o.s_2);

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
