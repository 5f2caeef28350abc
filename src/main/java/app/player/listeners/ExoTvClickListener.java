package app.player.listeners;

import android.view.View;

import com.dalvaria.bobplayerdk.OldLiveTv.OExoTvPlayerActivity;

public class ExoTvClickListener implements View.OnClickListener {
    public final OExoTvPlayerActivity activity;

    public ExoTvClickListener(OExoTvPlayerActivity activity) {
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
