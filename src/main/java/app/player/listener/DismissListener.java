/*
 * Click handler that only dismisses the given dialog when it is showing; the activity passed to
 * the constructor is not kept.
 */
package app.player.listener;

import android.app.Dialog;
import android.view.View;

import com.dalvaria.bobplayerdk.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public class DismissListener implements View.OnClickListener {

    public final Dialog dialog;

    public DismissListener(VlcMobileTvSeriesPlayerActivity activityV, Dialog dialogV) {
        dialog = dialogV;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
