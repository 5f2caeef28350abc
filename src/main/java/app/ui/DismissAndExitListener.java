/*
 * Click handler that closes the given dialog if it is showing, saves the series player's progress
 * and then finishes the player activity.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.dalvaria.bobplayerdk.IjkSeriesMobilePlayerActivity;

public class DismissAndExitListener implements View.OnClickListener
{
    public Dialog dialog;
    public IjkSeriesMobilePlayerActivity activity;
    
    public DismissAndExitListener(final IjkSeriesMobilePlayerActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    public void onClick(final View view) {
        try {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // Progress is saved before finish(). If dismissing or saving throws, finish() is
            // skipped and the player stays open.
            IjkSeriesMobilePlayerActivity.saveProgress(this.activity);
            this.activity.finish();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
