/*
 * Toggles the Exo player's current channel in or out of the favourites store. Each entry is keyed
 * as the server user followed by the channel title. When the favourites list is on screen, the
 * click removes the entry and rebuilds the activity's filtered channels and the shared
 * channel-name list from the store. Otherwise the click adds or removes the entry depending on
 * whether it is already stored, and the activity then refreshes its favourite names.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.model.ListItem;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxExoTvPlayerActivity;
import com.playsupremetvapk.live.R;

public class M3uExoFavouriteClickListener implements View.OnClickListener {
    public final M3uTvBoxExoTvPlayerActivity activity;

    public M3uExoFavouriteClickListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            // With no channel selected, the click does nothing.
            if (activity.currentChannel != null) {
                // In the favourites view the shown channel is already a favourite, so this branch
                // only removes it.
                if (activity.showingFavourites) {
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                    M3uTvBoxExoTvPlayerActivity.favouritesStore.removeFavourite(AppConfig2.serverUser + activity.currentChannel.title);
                    activity.filteredChannels.clear();
                    MediaLists.channelNames.clear();

                    for (String str1 : M3uTvBoxExoTvPlayerActivity.favouritesStore.getFavourites()) {
                        // Entries belonging to another server user are skipped, and so are titles
                        // missing from itemsByName. For example, with serverUser "u1", the entry
                        // "u1News" yields title "News", while "u2News" is skipped.
                        if (str1.startsWith(AppConfig2.serverUser) && ListItem.itemsByName.get(str1.substring(AppConfig2.serverUser.length())) != null) {
                            activity.filteredChannels.add(ListItem.itemsByName.get(str1.substring(AppConfig2.serverUser.length())));
                            MediaLists.channelNames.add(ListItem.itemsByName.get(str1.substring(AppConfig2.serverUser.length())).title);
                        }
                    }

                    // The adapter is notified after the rebuild so the removed channel drops out
                    // of the visible list.
                    activity.channelAdapter.notifyDataSetChanged();
                    activity.channelList.invalidate();
                    activity.categoryList.clearFocus();
                    Toast.makeText(activity.getBaseContext(), activity.currentChannel.title + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                } else {
                    // The stored key decides the direction. A present key is removed and the label
                    // becomes add; an absent key is added and the label becomes remove.
                    if (M3uTvBoxExoTvPlayerActivity.favouritesStore.getFavourites().contains(AppConfig2.serverUser + activity.currentChannel.title)) {
                        M3uTvBoxExoTvPlayerActivity.favouritesStore.removeFavourite(AppConfig2.serverUser + activity.currentChannel.title);
                        activity.favouriteButton.setText(activity.getResources().getString(R.string.add_to_favourite));
                        Toast.makeText(activity.getBaseContext(), activity.currentChannel.title + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                    } else {
                        M3uTvBoxExoTvPlayerActivity.favouritesStore.addFavourite(AppConfig2.serverUser + activity.currentChannel.title);
                        activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                        Toast.makeText(activity.getBaseContext(), activity.currentChannel.title + activity.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                    }

                    // Runs after either change so the activity's favourite names reflect the
                    // store.
                    activity.updateFavouriteChNameList("yes");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
