/*
 * Passes each click on to the activity's showSearchDialog, printing any exception it raises
 * instead of letting it reach the click dispatcher.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.TvBoxIjkNormalTvPlayerActivity;

public class TvBoxIjkNormalClickListener implements View.OnClickListener {

    public final TvBoxIjkNormalTvPlayerActivity activity;

    @Override
    public void onClick(View v) {
        try {
            activity.showSearchDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public TvBoxIjkNormalClickListener(TvBoxIjkNormalTvPlayerActivity activity) {
        this.activity = activity;
    }
}
