package app.player.listener;

import android.view.View;

import com.dalvaria.bobplayerdk.VlcPlayer.VlcTvSeriesPlayerActivity;

public class ShowOnFocusListenerFirstControl implements View.OnFocusChangeListener {

    public final VlcTvSeriesPlayerActivity activity;

    public ShowOnFocusListenerFirstControl(VlcTvSeriesPlayerActivity activtyV) {
        activity = activtyV;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (activity.firstControl.isFocused()) {
            activity.firstControlIndicator.setVisibility(View.VISIBLE);
        } else {
            activity.firstControlIndicator.setVisibility(View.INVISIBLE);
        }
    }
}
