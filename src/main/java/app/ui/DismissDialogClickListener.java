/*
 * Closes the given dialog on click if it is still showing; the activity passed to the constructor
 * is not kept.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.dalvaria.bobplayerdk.VlcMoviesMobileActivity;

public class DismissDialogClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDialogClickListener(VlcMoviesMobileActivity moviesActivity, Dialog exitDialog) {
        dialog = exitDialog;
    }

    @Override
    public void onClick(View v) {
        if(dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
