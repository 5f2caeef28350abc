/*
 * Toggles the normal VLC player's current channel in or out of the favourites held by
 * favouriteManager. Each entry is keyed as the server user followed by the channel title. While
 * the favourites list is shown, the click removes the entry and rebuilds the activity's visible
 * channels and the shared channel-name list from the manager. Otherwise the click adds or removes
 * the entry by membership, and then the activity updates its favourite names.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.model.ListItem;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxVlcNormalTvPlayerActivity;
import com.playsupremetvapk.live.R;

public class M3uVlcNormalFavouriteClickListener implements View.OnClickListener {
    public final M3uTvBoxVlcNormalTvPlayerActivity activity;

    public M3uVlcNormalFavouriteClickListener(M3uTvBoxVlcNormalTvPlayerActivity activity) {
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
                    M3uTvBoxVlcNormalTvPlayerActivity.favouriteManager.removeFavourite(AppConfig2.serverUser + activity.currentChannel.title);
                    activity.visibleChannels.clear();
                    MediaLists.channelNames.clear();

                    for (String str1 : M3uTvBoxVlcNormalTvPlayerActivity.favouriteManager.getFavourites()) {
                        // Entries belonging to another server user are skipped, and so are titles
                        // missing from itemsByName. For example, with serverUser "u1", "u1News"
                        // yields "News", while "u2News" is skipped.
                        if (str1.startsWith(AppConfig2.serverUser) && ListItem.itemsByName.get(str1.substring(AppConfig2.serverUser.length())) != null) {
                            activity.visibleChannels.add(ListItem.itemsByName.get(str1.substring(AppConfig2.serverUser.length())));
                            MediaLists.channelNames.add(ListItem.itemsByName.get(str1.substring(AppConfig2.serverUser.length())).title);
                        }
                    }

                    // The adapter is notified after the rebuild so the removed channel leaves the
                    // visible list.
                    activity.channelAdapter.notifyDataSetChanged();
                    activity.channelList.invalidate();
                    activity.categoryList.clearFocus();
                    Toast.makeText(activity.getBaseContext(), activity.currentChannel.title + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                } else {
                    // The stored key decides the direction. A present key is removed and the label
                    // becomes add; an absent key is added and the label becomes remove.
                    if (M3uTvBoxVlcNormalTvPlayerActivity.favouriteManager.getFavourites().contains(AppConfig2.serverUser + activity.currentChannel.title)) {
                        M3uTvBoxVlcNormalTvPlayerActivity.favouriteManager.removeFavourite(AppConfig2.serverUser + activity.currentChannel.title);
                        activity.favouriteButton.setText(activity.getResources().getString(R.string.add_to_favourite));
                        Toast.makeText(activity.getBaseContext(), activity.currentChannel.title + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                    } else {
                        M3uTvBoxVlcNormalTvPlayerActivity.favouriteManager.addFavourite(AppConfig2.serverUser + activity.currentChannel.title);
                        activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                        Toast.makeText(activity.getBaseContext(), activity.currentChannel.title + activity.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                    }

                    // Runs after either change so the activity's favourite names match the
                    // manager's entries.
                    activity.updateFavouriteNames("yes");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
