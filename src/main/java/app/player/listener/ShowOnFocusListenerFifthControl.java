/*
 * Shows the activity's fifthControlIndicator while fifthControl is focused and hides it otherwise.
 * The decision comes from fifthControl.isFocused(), not from the hasFocus argument, and INVISIBLE
 * keeps the indicator's layout space.
 */
package app.player.listener;

import android.view.View;

import com.dalvaria.bobplayerdk.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public class ShowOnFocusListenerFifthControl implements View.OnFocusChangeListener {

    public final VlcMobileTvSeriesPlayerActivity activity;

    public ShowOnFocusListenerFifthControl(VlcMobileTvSeriesPlayerActivity activtyV) {
        activity = activtyV;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (activity.fifthControl.isFocused()) {
            activity.fifthControlIndicator.setVisibility(View.VISIBLE);
        } else {
            activity.fifthControlIndicator.setVisibility(View.INVISIBLE);
        }
    }
}
