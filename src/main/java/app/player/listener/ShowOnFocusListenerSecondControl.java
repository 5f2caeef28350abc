/*
 * Shows the activity's secondControlIndicator while secondControl is focused and hides it
 * otherwise. The decision comes from secondControl.isFocused(), not from the hasFocus argument,
 * and INVISIBLE keeps the indicator's layout space.
 */
package app.player.listener;

import android.view.View;

import com.dalvaria.bobplayerdk.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public class ShowOnFocusListenerSecondControl implements View.OnFocusChangeListener {

    public final VlcMobileTvSeriesPlayerActivity activity;

    public ShowOnFocusListenerSecondControl(VlcMobileTvSeriesPlayerActivity activtyV) {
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
