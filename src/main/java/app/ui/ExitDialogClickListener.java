/*
 * On click, closes the exit dialog, saves progress through the activity's static helper, then
 * finishes the activity.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.dalvaria.bobplayerdk.VlcMoviesMobileActivity;

public class ExitDialogClickListener implements View.OnClickListener {
    public final VlcMoviesMobileActivity activity;
    public final Dialog dialog;

    public ExitDialogClickListener(VlcMoviesMobileActivity moviesActivity, Dialog exitDialog) {
        activity = moviesActivity;
        dialog = exitDialog;
    }

    @Override
    public void onClick(View v) {
        try {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            // Progress is saved before finish(); if saving throws, the exception is printed and
            // finish() is skipped, so the activity stays open.
            VlcMoviesMobileActivity.saveProgressFromListener(activity);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
