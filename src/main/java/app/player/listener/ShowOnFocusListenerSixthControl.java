/*
 * Shows the activity's sixthControlIndicator while sixthControl is focused and hides it otherwise.
 * The decision comes from sixthControl.isFocused(), not from the hasFocus argument, and INVISIBLE
 * keeps the indicator's layout space.
 */
package app.player.listener;

import android.view.View;

import com.dalvaria.bobplayerdk.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public class ShowOnFocusListenerSixthControl implements View.OnFocusChangeListener {

    public final VlcMobileTvSeriesPlayerActivity activity;

    public ShowOnFocusListenerSixthControl(VlcMobileTvSeriesPlayerActivity activtyV) {
        activity = activtyV;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (activity.sixthControl.isFocused()) {
            activity.sixthControlIndicator.setVisibility(View.VISIBLE);
        } else {
            activity.sixthControlIndicator.setVisibility(View.INVISIBLE);
        }
    }
}
