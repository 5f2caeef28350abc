/*
 * Click handler that opens the Ijk player activity's search dialog. Any exception thrown while
 * doing so is printed as a stack trace and not passed on.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxIjkTvPlayerActivity;

public class M3uIjkButtonClickListener implements View.OnClickListener {
    public final M3uTvBoxIjkTvPlayerActivity activity;

    public M3uIjkButtonClickListener(M3uTvBoxIjkTvPlayerActivity activity) {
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
