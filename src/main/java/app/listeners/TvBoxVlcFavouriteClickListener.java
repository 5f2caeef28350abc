/*
 * Toggles the VLC TV box player's current channel in the activity's playlist database under the
 * channelKey given at construction. Channels are matched by name. In the favourites view the click
 * deletes the channel and has the activity reload its favourites. Elsewhere it inserts or deletes
 * depending on whether the name is already stored under that key, then asks the activity to
 * refresh.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.dalvaria.bobplayerdk.LiveTv.TvBoxVlcTvPlayerActivity;
import com.playsupremetvapk.live.R;

public class TvBoxVlcFavouriteClickListener implements View.OnClickListener {
    public final TvBoxVlcTvPlayerActivity activity;
    /**
     * Passed unchanged to every lookup, insert and delete this listener makes.
     */
    public final String channelKey;

    public TvBoxVlcFavouriteClickListener(TvBoxVlcTvPlayerActivity activity, String channelKey) {
        this.activity = activity;
        this.channelKey = channelKey;
    }

    @Override
    public void onClick(View view) {
        try {
            // With no channel selected, the click does nothing.
            if (activity.currentChannel != null) {
                // In the favourites view the click only deletes. The delete runs before
                // loadFavourites so the reload comes after the removal.
                if (activity.inFavourites) {
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                    activity.playlistDb.deleteChannel(activity.currentChannel, channelKey);
                    activity.loadFavourites();
                    Toast.makeText(activity.getBaseContext(), activity.currentChannel.name + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                } else {
                    // The names stored under channelKey decide the direction. A stored name is
                    // deleted and the label becomes add; otherwise the channel is inserted and the
                    // label becomes remove.
                    if (activity.playlistDb.getChannelNames(channelKey).contains(activity.currentChannel.name)) {
                        activity.playlistDb.deleteChannel(activity.currentChannel, channelKey);
                        activity.favouriteButton.setText(activity.getResources().getString(R.string.add_to_favourite));
                        Toast.makeText(activity.getBaseContext(), activity.currentChannel.name + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                    } else {
                        activity.playlistDb.insertChannel(activity.currentChannel, channelKey);
                        activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                        Toast.makeText(activity.getBaseContext(), activity.currentChannel.name + activity.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                    }

                    activity.refreshFavourites("yes");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
