/*
 * Click handler that opens the normal VLC TV box player's search dialog. Any exception thrown
 * while doing so is printed as a stack trace and not passed on.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.TvBoxVlcNormalTvPlayerActivity;

public class TvBoxVlcNormalButtonClickListener implements View.OnClickListener {
    public final TvBoxVlcNormalTvPlayerActivity activity;

    public TvBoxVlcNormalButtonClickListener(TvBoxVlcNormalTvPlayerActivity activity) {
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
