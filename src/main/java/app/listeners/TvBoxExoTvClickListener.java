/*
 * Routes every click to the activity's showSearchDialog and prints, without rethrowing, any
 * exception it throws.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.TvBoxExoTvPlayerActivity;

public class TvBoxExoTvClickListener implements View.OnClickListener {

    public final TvBoxExoTvPlayerActivity activity;

    @Override
    public void onClick(View v) {
        try {
            activity.showSearchDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public TvBoxExoTvClickListener(TvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }
}
