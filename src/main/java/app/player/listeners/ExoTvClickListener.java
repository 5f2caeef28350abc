/*
 * Opens the search dialog of ONExoTvPlayerActivity when the view it is attached to is clicked.
 */
package app.player.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.ONExoTvPlayerActivity;

public class ExoTvClickListener implements View.OnClickListener {
    public final ONExoTvPlayerActivity activity;

    public ExoTvClickListener(ONExoTvPlayerActivity activity) {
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
