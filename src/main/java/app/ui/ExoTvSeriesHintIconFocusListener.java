/*
 * Shows the hint icon on the player activity while its hint button holds focus and hides it
 * otherwise.
 */
package app.ui;

import android.view.View;

import com.dalvaria.bobplayerdk.ExoMoviesMobilePlayerActivity;

public class ExoTvSeriesHintIconFocusListener implements View.OnFocusChangeListener {
    public final ExoMoviesMobilePlayerActivity activity;

    public ExoTvSeriesHintIconFocusListener(ExoMoviesMobilePlayerActivity exoTvSeriesPlayerActivity) {
        this.activity = exoTvSeriesPlayerActivity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reads the button's live focus rather than hasFocus, so any view using this listener
        // gives the same result; INVISIBLE keeps the icon's space.
        if (activity.hintButton.isFocused()){
            activity.hintIcon.setVisibility(View.VISIBLE);
        }else {
            activity.hintIcon.setVisibility(View.INVISIBLE);
        }
    }
}
