/*
 * Focus listener that shows the player's optionFocusIcon only while its optionButton has focus.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.dalvaria.bobplayerdk.IjkSeriesMobilePlayerActivity;

public class FocusIconToggleListenerTwo implements View.OnFocusChangeListener
{
    public IjkSeriesMobilePlayerActivity activity;
    
    public FocusIconToggleListenerTwo(final IjkSeriesMobilePlayerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFocusChange(final View view, final boolean b) {
        ImageView imageView;
        int visibility;
        // The focus state comes from the activity's optionButton, not from the arguments. The
        // values 0 and 4 stand for View.VISIBLE and View.INVISIBLE, so a hidden icon still takes
        // up space.
        if (this.activity.optionButton.isFocused()) {
            imageView = this.activity.optionFocusIcon;
            visibility = 0;
        }
        else {
            imageView = this.activity.optionFocusIcon;
            visibility = 4;
        }
        imageView.setVisibility(visibility);
    }
}
