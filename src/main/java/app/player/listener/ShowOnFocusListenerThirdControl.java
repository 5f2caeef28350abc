package app.player.listener;

import android.view.View;

import com.dalvaria.bobplayerdk.VlcPlayer.VlcTvSeriesPlayerActivity;

public class ShowOnFocusListenerThirdControl implements View.OnFocusChangeListener {

    public final VlcTvSeriesPlayerActivity activity;

    public ShowOnFocusListenerThirdControl(VlcTvSeriesPlayerActivity activityV) {
        activity = activityV;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (activity.thirdControl.isFocused()) {
            activity.thirdControlIndicator.setVisibility(View.VISIBLE);
        } else {
            activity.thirdControlIndicator.setVisibility(View.INVISIBLE);
        }
    }
}
