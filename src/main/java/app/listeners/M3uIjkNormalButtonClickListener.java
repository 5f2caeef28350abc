/*
 * Click handler that opens the normal Ijk player activity's search dialog. Any exception thrown
 * while doing so is printed as a stack trace and not passed on.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxIjkNormalTvPlayerActivity;

public class M3uIjkNormalButtonClickListener implements View.OnClickListener {
    public final M3uTvBoxIjkNormalTvPlayerActivity activity;

    public M3uIjkNormalButtonClickListener(M3uTvBoxIjkNormalTvPlayerActivity activity) {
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
