/*
 * Shows the menu icon on the player activity while its menu button holds focus and hides it
 * otherwise.
 */
package app.ui;

import android.view.View;

import com.dalvaria.bobplayerdk.ExoMoviesMobilePlayerActivity;

public class ExoTvSeriesMenuIconFocusListener implements View.OnFocusChangeListener {
    public final ExoMoviesMobilePlayerActivity activity;

    public ExoTvSeriesMenuIconFocusListener(ExoMoviesMobilePlayerActivity exoTvSeriesPlayerActivity) {
        this.activity = exoTvSeriesPlayerActivity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reads the button's live focus rather than hasFocus, so any view using this listener
        // gives the same result; INVISIBLE keeps the icon's space.
        if (activity.menuButton.isFocused()){
            activity.menuIcon.setVisibility(View.VISIBLE);
        }else {
            activity.menuIcon.setVisibility(View.INVISIBLE);
        }
    }
}
