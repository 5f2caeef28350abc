package app.listeners;

import android.view.View;
import android.widget.Toast;

import app.model.ListItem;
import app.ui.AppConfig;
import app.ui.ChannelRepository;

import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxVlcTvPlayerActivity;
import com.playsupremetvapk.live.R;

public class M3uVlcFavouriteClickListener implements View.OnClickListener {

    public final M3uTvBoxVlcTvPlayerActivity activity;

    @Override
    public void onClick(View v) {
        try {
            if (activity.currentChannel != null) {
                if (activity.favouriteCategoryMode) {
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                    M3uTvBoxVlcTvPlayerActivity.favourites.remove(AppConfig.serverUser + activity.currentChannel.title);
                    activity.displayedChannels.clear();
                    ChannelRepository.channelNames.clear();
                    for (String favKey : M3uTvBoxVlcTvPlayerActivity.favourites.getAll()) {
                        if (favKey.startsWith(AppConfig.serverUser)) {
                            if (ListItem.itemsByName.get(favKey.substring(AppConfig.serverUser.length())) != null) {
                                activity.displayedChannels.add(ListItem.itemsByName.get(favKey.substring(AppConfig.serverUser.length())));
                                ChannelRepository.channelNames.add(ListItem.itemsByName.get(favKey.substring(AppConfig.serverUser.length())).title);
                            }
                        }
                    }
                    activity.channelAdapter.notifyDataSetChanged();
                    activity.channelListView.invalidate();
                    activity.categoryList.clearFocus();
                    Toast.makeText(activity.getBaseContext(), activity.currentChannel.title + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                } else if (M3uTvBoxVlcTvPlayerActivity.favourites.getAll().contains(AppConfig.serverUser + activity.currentChannel.title)) {
                    M3uTvBoxVlcTvPlayerActivity.favourites.remove(AppConfig.serverUser + activity.currentChannel.title);
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.add_to_favourite));
                    Toast.makeText(activity.getBaseContext(), activity.currentChannel.title + activity.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                    activity.refreshFavourites("yes");
                } else {
                    M3uTvBoxVlcTvPlayerActivity.favourites.add(AppConfig.serverUser + activity.currentChannel.title);
                    activity.favouriteButton.setText(activity.getResources().getString(R.string.remove_from_favourites));
                    Toast.makeText(activity.getBaseContext(), activity.currentChannel.title + activity.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                    activity.refreshFavourites("yes");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public M3uVlcFavouriteClickListener(M3uTvBoxVlcTvPlayerActivity activity) {
        this.activity = activity;
    }
}
