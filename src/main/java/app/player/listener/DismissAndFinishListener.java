/*
 * Click handler that first dismisses the dialog if it is showing, then calls the activity's static
 * handleExit, and then finishes the activity. Any exception is printed, so if handleExit fails the
 * activity is not finished.
 */
package app.player.listener;

import android.app.Dialog;
import android.view.View;

import com.dalvaria.bobplayerdk.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public class DismissAndFinishListener implements View.OnClickListener {

    public final VlcMobileTvSeriesPlayerActivity activity;
    public final Dialog dialog;

    public DismissAndFinishListener(VlcMobileTvSeriesPlayerActivity activtyV, Dialog dialogV) {
        activity = activtyV;
        dialog = dialogV;
    }

    @Override
    public void onClick(View v) {

        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            VlcMobileTvSeriesPlayerActivity.handleExit(activity);
            activity.finish();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
