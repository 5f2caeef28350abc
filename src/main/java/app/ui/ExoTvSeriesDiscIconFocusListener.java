package app.ui;

import android.view.View;

import com.dalvaria.bobplayerdk.ExoTvSeriesPlayerActivity;

public class ExoTvSeriesDiscIconFocusListener implements View.OnFocusChangeListener {
    public final ExoTvSeriesPlayerActivity activity;

    public ExoTvSeriesDiscIconFocusListener(ExoTvSeriesPlayerActivity exoTvSeriesPlayerActivity) {
        this.activity = exoTvSeriesPlayerActivity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (activity.discButton.isFocused()){
            activity.discIcon.setVisibility(View.VISIBLE);
        }else {
            activity.discIcon.setVisibility(View.INVISIBLE);
        }
    }
}
