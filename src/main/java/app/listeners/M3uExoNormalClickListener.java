/*
 * Forwards each click to the hosting activity's showSearchDialog, printing any exception it throws
 * so the failure does not reach the view's click dispatch.
 */
package app.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

public class M3uExoNormalClickListener implements View.OnClickListener {

    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    @Override
    public void onClick(View v) {
        try {
            activity.showSearchDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public M3uExoNormalClickListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }
}
