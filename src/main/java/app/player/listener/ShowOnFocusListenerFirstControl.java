/*
 * Shows the activity's firstControlIndicator while firstControl is focused and hides it otherwise.
 * The decision comes from firstControl.isFocused(), not from the hasFocus argument, and INVISIBLE
 * keeps the indicator's layout space.
 */
package app.player.listener;

import android.view.View;

import com.dalvaria.bobplayerdk.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public class ShowOnFocusListenerFirstControl implements View.OnFocusChangeListener {

    public final VlcMobileTvSeriesPlayerActivity activity;

    public ShowOnFocusListenerFirstControl(VlcMobileTvSeriesPlayerActivity activtyV) {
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
