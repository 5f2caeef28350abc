/*
 * Click listener that closes the given dialog only while it is showing; the activity argument is
 * accepted but not kept.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.dalvaria.bobplayerdk.IjkSeriesMobilePlayerActivity;

public class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    public DialogDismissListener(IjkSeriesMobilePlayerActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
