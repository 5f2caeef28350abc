/*
 * Opens the search dialog of ONVlcTvPlayerActivity when the attached view is clicked.
 */
package app.player.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.ONVlcTvPlayerActivity;

public class ONVlcTvClickListener implements View.OnClickListener {
    public final ONVlcTvPlayerActivity activity;

    public ONVlcTvClickListener(ONVlcTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any exception from opening the dialog is printed and swallowed.
        try {
            activity.showSearchDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
