/*
 * Hands every click to the activity's showSearchDialog and prints any exception it throws rather
 * than propagating it.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.TvBoxIjkTvPlayerActivity;

public class TvBoxIjkTvClickListener implements View.OnClickListener {

    public final TvBoxIjkTvPlayerActivity activity;

    @Override
    public void onClick(View v) {
        try {
            activity.showSearchDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public TvBoxIjkTvClickListener(TvBoxIjkTvPlayerActivity activity) {
        this.activity = activity;
    }
}
