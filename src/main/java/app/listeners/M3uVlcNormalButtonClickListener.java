/*
 * Click handler that opens the normal VLC player activity's search dialog. Any exception thrown
 * while doing so is printed as a stack trace and not passed on.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxVlcNormalTvPlayerActivity;

public class M3uVlcNormalButtonClickListener implements View.OnClickListener {
    public final M3uTvBoxVlcNormalTvPlayerActivity activity;

    public M3uVlcNormalButtonClickListener(M3uTvBoxVlcNormalTvPlayerActivity activity) {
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
