/*
 * Focus listener that shows the player's controlFocusIcon only while its controlButton has focus.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.dalvaria.bobplayerdk.IjkSeriesMobilePlayerActivity;

public class FocusIconToggleListener implements View.OnFocusChangeListener
{
    public IjkSeriesMobilePlayerActivity activity;
    
    public FocusIconToggleListener(final IjkSeriesMobilePlayerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFocusChange(final View view, final boolean b) {
        ImageView imageView;
        int visibility;
        // It checks the activity's button rather than the view and flag it is passed, so the
        // result is the same whichever view it is attached to. Visibility 0 is View.VISIBLE and 4
        // is View.INVISIBLE, which hides the icon but keeps its space in the layout.
        if (this.activity.controlButton.isFocused()) {
            imageView = this.activity.controlFocusIcon;
            visibility = 0;
        }
        else {
            imageView = this.activity.controlFocusIcon;
            visibility = 4;
        }
        imageView.setVisibility(visibility);
    }
}
