/*
 * Click handler that opens the Exo player activity's search dialog. Any exception thrown while
 * doing so is printed as a stack trace and not passed on.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxExoTvPlayerActivity;

public class M3uExoButtonClickListener implements View.OnClickListener {
    public final M3uTvBoxExoTvPlayerActivity activity;

    public M3uExoButtonClickListener(M3uTvBoxExoTvPlayerActivity activity) {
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
