/*
 * Shows the activity's thirdControlIndicator while thirdControl is focused and hides it otherwise.
 * The decision comes from thirdControl.isFocused(), not from the hasFocus argument, and INVISIBLE
 * keeps the indicator's layout space.
 */
package app.player.listener;

import android.view.View;

import com.dalvaria.bobplayerdk.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public class ShowOnFocusListenerThirdControl implements View.OnFocusChangeListener {

    public final VlcMobileTvSeriesPlayerActivity activity;

    public ShowOnFocusListenerThirdControl(VlcMobileTvSeriesPlayerActivity activityV) {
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
