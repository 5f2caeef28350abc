package app.listeners;

import android.util.Log;
import android.view.View;

import c.d.a.a.k1.p;
import c.d.a.a.t0;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

public class M3uExoNormalVideoListener implements t0.c_2 {

    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    @Override
    public void b() {

        Log.e("NormalExoTvAPlayerct", "play");

        if (activity.videoViewLayout != null) {
            activity.videoViewLayout.setVisibility(View.GONE);
        }
        activity.loadTrackGroups(activity.trackSelector.c_4);
    }

    @Override
    public void a(int width, int height) {
        // delegates to the interface's default implementation
        p.a(this, width, height);
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    public M3uExoNormalVideoListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }
}
