package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.dalvaria.bobplayerdk.IjkTvSeriesPlayerActivity;

public class FocusIconToggleListenerTwo implements View.OnFocusChangeListener
{
    public IjkTvSeriesPlayerActivity activity;
    
    public FocusIconToggleListenerTwo(final IjkTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFocusChange(final View view, final boolean b) {
        ImageView imageView;
        int visibility;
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
