/*
 * Opens the search dialog of OIjkTvPlayerActivity when the attached view is clicked.
 */
package app.player.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.OIjkTvPlayerActivity;

public class IjkTvClickListener implements View.OnClickListener {
    public final OIjkTvPlayerActivity activity;

    public IjkTvClickListener(OIjkTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any exception thrown while showing the dialog is printed and then swallowed.
        try {
            activity.showSearchDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
