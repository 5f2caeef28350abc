/*
 * Click handler that opens the VLC player activity's search dialog. Any exception thrown while
 * doing so is printed as a stack trace and not passed on.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxVlcTvPlayerActivity;

public class M3uVlcButtonClickListener implements View.OnClickListener {
    public final M3uTvBoxVlcTvPlayerActivity activity;

    public M3uVlcButtonClickListener(M3uTvBoxVlcTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.showSearchDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
