package app.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.dalvaria.bobplayerdk.ExoMobileChannelsActivity;

public class ChannelPlayerListener implements c.d.a.a.m0.b {
        public final ExoMobileChannelsActivity activity;

        public ChannelPlayerListener(ExoMobileChannelsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void a() {
        }

        @Override
        public void a(c.d.a.a.u0 timeline, Object manifest, int reason) {
        }

        @Override
        public void a(c.d.a.a.e1.d0 trackGroups, c.d.a.a.g1.k_2 trackSelections) {
        }

        @Override
        public void a(boolean isLoading) {
        }

        @Override
        public void a(boolean playWhenReady, int playbackState) {
            if (playbackState == 3) {
                if (activity.player != null && activity.resolutionText != null) {
                    try {
                        activity.resolution = activity.player.o.s_2 + " x " + activity.player.o.t;
                        activity.resolutionText.setText(activity.resolution);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void b(int repeatMode) {
        }

        @Override
        public void a(int reason) {
        }

        @Override
        public void a(c.d.a.a.v error) {
            Log.d("ExoMobileChannelsAct", "onPlayerError: called " + activity.errorCount);
            if (activity.errorView.getVisibility() == View.GONE) {
                activity.errorView.setVisibility(View.VISIBLE);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.errorView.setVisibility(View.GONE);
                    }
                }, 2000);
            }
            if (activity.player != null && activity.currentChannel != null) {
                activity.handler.postDelayed(activity.retryRunnable, 4000);
            }
        }

        @Override
        public void a(c.d.a.a.k0 error) {
        }

        @Override
        public void b(boolean shuffleModeEnabled) {
        }
    }
