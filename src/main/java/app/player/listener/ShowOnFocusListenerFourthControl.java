/*
 * Shows the activity's fourthControlIndicator while fourthControl is focused and hides it
 * otherwise. The decision comes from fourthControl.isFocused(), not from the hasFocus argument,
 * and INVISIBLE keeps the indicator's layout space.
 */
package app.player.listener;

import android.view.View;

import com.dalvaria.bobplayerdk.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public class ShowOnFocusListenerFourthControl implements View.OnFocusChangeListener {

    public final VlcMobileTvSeriesPlayerActivity activity;

    public ShowOnFocusListenerFourthControl(VlcMobileTvSeriesPlayerActivity activtyV) {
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
