package app.player.listener;

import android.view.View;

import com.dalvaria.bobplayerdk.VlcPlayer.VlcTvSeriesPlayerActivity;

public class ShowOnFocusListenerSecondControl implements View.OnFocusChangeListener {

    public final VlcTvSeriesPlayerActivity activity;

    public ShowOnFocusListenerSecondControl(VlcTvSeriesPlayerActivity activtyV) {
        activity = activtyV;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (activity.secondControl.isFocused()) {
            activity.secondControlIndicator.setVisibility(View.VISIBLE);
        } else {
            activity.secondControlIndicator.setVisibility(View.INVISIBLE);
        }
    }
}
