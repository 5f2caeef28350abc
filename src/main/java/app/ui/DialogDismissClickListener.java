package app.ui;

import android.app.Dialog;
import android.view.View;

import com.dalvaria.bobplayerdk.ExoMoviesMobilePlayerActivity;

/**
 * Click handler that closes the movie player's dialog if it is showing. It then saves the playback
 * position through the static saveCurrentPositionOf and finishes the activity.
 */
public class DialogDismissClickListener implements View.OnClickListener {
        public final ExoMoviesMobilePlayerActivity activity;
        public final Dialog dialog;

        public DialogDismissClickListener(ExoMoviesMobilePlayerActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // One try covers all three steps, so an exception while saving leaves the activity
            // open.
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The position is saved before finish() while the activity is still running.
                ExoMoviesMobilePlayerActivity.saveCurrentPositionOf(activity);
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
