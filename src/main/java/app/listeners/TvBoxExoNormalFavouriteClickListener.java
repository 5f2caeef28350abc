/*
 * Toggles the current channel in the activity's channel store, scoping every store call with the
 * channelKey given at construction. In favourite mode a click deletes the channel and reloads the
 * list through loadFavourites. Otherwise membership is tested by channel name against
 * getChannelNames(channelKey); the channel is then inserted or deleted, the button label flipped
 * to match, and refreshFavourites called. A click with no current channel does nothing, and
 * exceptions are printed and swallowed.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.dalvaria.bobplayerdk.LiveTv.TvBoxExoNormalTvPlayerActivity;
import com.playsupremetvapk.live.R;

public class TvBoxExoNormalFavouriteClickListener implements View.OnClickListener {

    public final TvBoxExoNormalTvPlayerActivity activity;
    /**
     * Passed with every insert, delete and lookup here, so all of them act on the same favourites
     * scope.
     */
    public final String channelKey;

    @Override
    public void onClick(View v) {


        try {

            if (activity.currentChannel != null) {

                if (activity.isFavouriteMode) {
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                    activity.channelStore.deleteChannel(activity.currentChannel, channelKey);
                    activity.loadFavourites();
                    Toast.makeText(activity.getBaseContext(), activity.currentChannel.name + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                } else {

                    // Membership is by name, so any channel whose name is already stored counts as
                    // a favourite.
                    if (activity.channelStore.getChannelNames(channelKey).contains(activity.currentChannel.name)) {
                        activity.channelStore.deleteChannel(activity.currentChannel, channelKey);
                        activity.favouriteButton.setText(activity.getResources().getString(R.string.add_to_favourite));
                        Toast.makeText(activity.getBaseContext(), activity.currentChannel.name + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                    } else {
                        activity.channelStore.insertChannel(activity.currentChannel, channelKey);
                        activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                        Toast.makeText(activity.getBaseContext(), activity.currentChannel.name + activity.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                    }
                    // Only this non-favourite-mode path calls refreshFavourites; favourite mode
                    // reloads through loadFavourites instead.
                    activity.refreshFavourites("yes");
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public TvBoxExoNormalFavouriteClickListener(TvBoxExoNormalTvPlayerActivity activity, String channelKey) {
        this.activity = activity;
        this.channelKey = channelKey;
    }
}
