/*
 * Toggles whether the current channel is a favourite when the favourite button is clicked.
 * Favourite keys are AppConfig2.serverUser followed by the channel title, held in a store shared
 * statically by the activity class, so each server user gets a separate set. While the activity is
 * showing favourites, a click always removes the channel and rebuilds the visible list in place.
 * Otherwise it adds or removes the key depending on whether it is present, then asks the activity
 * to refresh. Nothing happens without a current channel, and exceptions are printed and dropped.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import app.model.ListItem;
import app.ui.AppConfig2;
import app.ui.MediaLists;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;
import com.playsupremetvapk.live.R;

public class M3uExoNormalFavouriteClickListener implements View.OnClickListener {

    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    @Override
    public void onClick(View v) {
        try {

            if (activity.currentChannel != null) {

                if (activity.showingFavourites) {
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                    // The key is the prefix and the title joined directly: user "u1" and title
                    // "News" give "u1News". Every add, remove and contains call here builds it the
                    // same way, so they all match.
                    M3uTvBoxExoNormalTvPlayerActivity.favouritesStore.removeFavourite(AppConfig2.serverUser + activity.currentChannel.title);

                    // Both lists are cleared and refilled together, which keeps filteredChannels
                    // and MediaLists.channelNames index-aligned.
                    activity.filteredChannels.clear();
                    MediaLists.channelNames.clear();
                    // Only keys with the current user's prefix are kept. Stripping the prefix
                    // gives the title used to look up ListItem.itemsByName, and titles that no
                    // longer map to an item are skipped rather than added as null.
                    for (String favKey : M3uTvBoxExoNormalTvPlayerActivity.favouritesStore.getFavourites()) {
                        if (favKey.startsWith(AppConfig2.serverUser)) {
                            if (ListItem.itemsByName.get(favKey.substring(AppConfig2.serverUser.length())) != null) {
                                activity.filteredChannels.add(ListItem.itemsByName.get(favKey.substring(AppConfig2.serverUser.length())));
                                MediaLists.channelNames.add(ListItem.itemsByName.get(favKey.substring(AppConfig2.serverUser.length())).title);
                            }
                        }
                    }
                    // The adapter is told its backing list changed after the refill, so the list
                    // redraws with the new rows.
                    activity.channelAdapter.notifyDataSetChanged();
                    activity.channelList.invalidate();
                    activity.categoryList.clearFocus();
                    Toast.makeText(activity.getBaseContext(), activity.currentChannel.title + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                } else {

                    // Outside the favourites view the click toggles: a present key is removed and
                    // an absent one is added.
                    if (M3uTvBoxExoNormalTvPlayerActivity.favouritesStore.getFavourites().contains(AppConfig2.serverUser + activity.currentChannel.title)) {
                        M3uTvBoxExoNormalTvPlayerActivity.favouritesStore.removeFavourite(AppConfig2.serverUser + activity.currentChannel.title);
                        activity.favouriteButton.setText(activity.getResources().getString(R.string.add_to_favourite));
                        Toast.makeText(activity.getBaseContext(), activity.currentChannel.title + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                    } else {
                        M3uTvBoxExoNormalTvPlayerActivity.favouritesStore.addFavourite(AppConfig2.serverUser + activity.currentChannel.title);
                        activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                        Toast.makeText(activity.getBaseContext(), activity.currentChannel.title + activity.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                    }
                    activity.refreshFavourites("yes");
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public M3uExoNormalFavouriteClickListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }
}
