package app.player.listeners2;

import android.util.Log;

import c.d.a.a.k1.p;
import c.d.a.a.t0;

import com.dalvaria.bobplayerdk.M3uTv.M3uClassicExoMobileActivity;

public class PlayCommandListener implements t0.c_2
{
    public final M3uClassicExoMobileActivity activity;

    public PlayCommandListener(M3uClassicExoMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int paramInt1, int paramInt2) {
        p.a(this, paramInt1, paramInt2);
    }

    @Override
    public void a(int paramInt1, int paramInt2, int paramInt3, float paramFloat) {

    }

    // resets the error count and plays the current channel
    @Override
    public void b() {

        Log.e("ExoMobileChannelsAct", "play");
        activity.errorCount = 0;
        activity.playUrl(activity.currentChannel.url);

    }
}
