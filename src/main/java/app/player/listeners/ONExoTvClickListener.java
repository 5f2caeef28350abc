/*
 * Opens the search dialog of ONExoTvPlayerActivity when the attached view is clicked.
 */
package app.player.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.ONExoTvPlayerActivity;

public class ONExoTvClickListener implements View.OnClickListener {
    public final ONExoTvPlayerActivity activity;

    public ONExoTvClickListener(ONExoTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any exception from showing the dialog is printed and not rethrown.
        try {
            activity.showSearchDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
