package app.ui;

import android.app.Dialog;
import android.view.View;

import com.dalvaria.bobplayerdk.ExoMoviesMobilePlayerActivity;

/**
 * Click handler that dismisses the given dialog.
 */
public class DismissDialogListener implements View.OnClickListener {
        public final Dialog dialog;

        public DismissDialogListener(ExoMoviesMobilePlayerActivity activity, Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Checking isShowing avoids calling dismiss on a dialog that is already closed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
