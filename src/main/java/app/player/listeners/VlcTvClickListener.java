/*
 * Opens the search dialog of OVlcTvPlayerActivity when the attached view is clicked.
 */
package app.player.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.OVlcTvPlayerActivity;

public class VlcTvClickListener implements View.OnClickListener {
    public final OVlcTvPlayerActivity activity;

    public VlcTvClickListener(OVlcTvPlayerActivity activity) {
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
