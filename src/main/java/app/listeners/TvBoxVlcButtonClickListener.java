/*
 * Click handler that opens the VLC TV box player's search dialog. Any exception thrown while doing
 * so is printed as a stack trace and not passed on.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.TvBoxVlcTvPlayerActivity;

public class TvBoxVlcButtonClickListener implements View.OnClickListener {
    public final TvBoxVlcTvPlayerActivity activity;

    public TvBoxVlcButtonClickListener(TvBoxVlcTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.showSearchDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
