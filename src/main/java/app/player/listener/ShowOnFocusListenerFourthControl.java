package app.player.listener;

import android.view.View;

import com.dalvaria.bobplayerdk.VlcPlayer.VlcTvSeriesPlayerActivity;

public class ShowOnFocusListenerFourthControl implements View.OnFocusChangeListener {

    public final VlcTvSeriesPlayerActivity activity;

    public ShowOnFocusListenerFourthControl(VlcTvSeriesPlayerActivity activtyV) {
        activity = activtyV;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (activity.fourthControl.isFocused()) {
            activity.fourthControlIndicator.setVisibility(View.VISIBLE);
        } else {
            activity.fourthControlIndicator.setVisibility(View.INVISIBLE);
        }
    }
}
