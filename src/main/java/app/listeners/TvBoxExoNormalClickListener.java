/*
 * Sends any click to the activity's showSearchDialog, printing and swallowing any exception so it
 * does not escape the view's click handling.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.TvBoxExoNormalTvPlayerActivity;

public class TvBoxExoNormalClickListener implements View.OnClickListener {

    public final TvBoxExoNormalTvPlayerActivity activity;

    @Override
    public void onClick(View v) {
        try {
            activity.showSearchDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public TvBoxExoNormalClickListener(TvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }
}
