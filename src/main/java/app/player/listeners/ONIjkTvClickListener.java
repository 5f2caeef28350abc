/*
 * Opens the search dialog of ONIjkTvPlayerActivity when the attached view is clicked.
 */
package app.player.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.ONIjkTvPlayerActivity;

public class ONIjkTvClickListener implements View.OnClickListener {
    public final ONIjkTvPlayerActivity activity;

    public ONIjkTvClickListener(ONIjkTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any exception from showing the dialog is printed and swallowed.
        try {
            activity.showSearchDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
