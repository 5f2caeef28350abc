package app.listeners;

import android.util.Log;
import android.view.View;

import c.d.a.a.k1.p;
import c.d.a.a.t0;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxExoTvPlayerActivity;

public class M3uExoTvVideoListener implements t0.c_2 {

    public final M3uTvBoxExoTvPlayerActivity activity;

    @Override
    public void b() {

        Log.e("M3uClassicExoLiveTvBoxA", "play");

        if (activity.videoViewLayout != null) {
            activity.videoViewLayout.setVisibility(View.GONE);
        }
        activity.updateTrackList(activity.trackSelector.c_4);
    }

    @Override
    public void a(int width, int height) {
        // delegates to the interface's default implementation
        p.a(this, width, height);
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    public M3uExoTvVideoListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }
}
