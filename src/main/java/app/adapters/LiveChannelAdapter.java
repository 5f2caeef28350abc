/*
 * Feeds a RecyclerView of live channels and picks a TV or a phone row layout through
 * HomeActivity.isTvDevice. Each bound row shows the channel's number, name, logo, an EPG line
 * taken from extra, a progress value from getOrder and a favourite icon whose visibility depends
 * on whether the static MediaLists.channelNames collection contains the channel's name. moveItem
 * swaps two entries in the shared channels list in place and then notifies the view so that both
 * rows are rebound.
 */
package app.adapters;

import android.app.UiModeManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.LiveChannel;
import app.storage.FavouritesDb;
import app.ui.MediaLists;
import com.bumptech.glide.Glide;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

import java.util.List;

public class LiveChannelAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept as it is, so moveItem reorders that same list.
     */
    public List<LiveChannel> channels;
    public Context context;
    /**
     * Static, so every new adapter replaces the instance that all adapters share.
     */
    public static FavouritesDb imageCache;
    public UiModeManager uiModeManager;
    public int tvMode;

    /**
     * Positions outside 0..size-1 return without changing anything or notifying. Example: with
     * [A(index 0), B(index 1), C(index 2)], calling moveItem(0, 2) gives [C, B, A], and the index
     * swap then gives C index 0 and A index 2, so index values stay with their positions.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < 0 || fromPosition > channels.size() - 1 || toPosition < 0 || toPosition > channels.size() - 1) {
            return;
        }
        if (fromPosition != toPosition) {
            LiveChannel channelToMove = channels.get(fromPosition);
            channels.set(fromPosition, channels.get(toPosition));
            channels.set(toPosition, channelToMove);

            // These reads happen after the swap, so ch1Pos is the index of the entry that now sits
            // at fromPosition.
            int ch1Pos = channels.get(fromPosition).index;
            int ch2Pos = channels.get(toPosition).index;
            channels.get(fromPosition).index = ch2Pos;
            channels.get(toPosition).index = ch1Pos;
        }
        // The notifications fire even when both positions are equal, and the two range updates
        // rebind the rows at the two positions.
        notifyItemMoved(fromPosition, toPosition);
        notifyItemRangeChanged(fromPosition, 1);
        notifyItemRangeChanged(toPosition, 1);
    }

    @Override
    public int getItemCount() {
        // The channels list must be non-null before the RecyclerView queries this adapter.
        return channels.size();
    }

    public LiveChannelAdapter(Context context, List<LiveChannel> channels, UiModeManager uiModeManager, int tvMode) {
        this.channels = channels;
        this.context = context;
        imageCache = new FavouritesDb(context);
        this.uiModeManager = uiModeManager;
        this.tvMode = tvMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.text_item_live_tv_channels;
        // The TV layout must hold the same view ids as the phone layout, because ChannelViewHolder
        // looks them up by the same names.
        if (HomeActivity.isTvDevice(uiModeManager, tvMode)){
            layoutId = R.layout.text_item_live_tv_channels_tv;
        }
        View itemLayoutView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ChannelViewHolder viewHolder = new ChannelViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final ChannelViewHolder channelViewHolder = (ChannelViewHolder) viewHolder;

        // If an exception reaches this outer catch, the row stays bound only up to the step that
        // failed.
        try {
            final LiveChannel channel = channels.get(position);

            channelViewHolder.nameView.setText(channel.name);
            channelViewHolder.numberView.setText("" + channel.num);

            try {
                // A null streamIcon throws inside the inner try, so the label, EPG, progress and
                // icon steps still run.
                if (channel.streamIcon.isEmpty()) {
                    Glide.with(context).load(Integer.valueOf(R.drawable.placefinal2))
                            .into(channelViewHolder.logo);
                } else {
                    Glide.with(context)
                            .load(channel.streamIcon)
                            .placeholder(R.drawable.placefinal2)
                            .into(channelViewHolder.logo);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            channel.tvArchive.equals("0");

            // When extra is null, epgView keeps the text from the channel this recycled row showed
            // before. For example, "Evening News" becomes "  - Evening News", and an empty string
            // shows "  - No Epg".
            if (channel.extra != null) {
                if (!channel.extra.isEmpty()) {
                    channelViewHolder.epgView.setText("  - " + channel.extra);
                } else {
                    channelViewHolder.epgView.setText("  - " + "No Epg");
                }
            }
            // Negative order values are clamped to 0, so the bar never receives a negative
            // progress value.
            if (channel.getOrder() < 0) {
                channelViewHolder.progressBar.setProgress(0);
            } else {
                channelViewHolder.progressBar.setProgress(channel.getOrder());
            }

            if (imageCache != null && MediaLists.channelNames != null && !MediaLists.channelNames.isEmpty()) {
                // The match is on the channel name, so every channel sharing a listed name shows
                // the icon.
                if (MediaLists.channelNames.contains(channel.name)){
                    channelViewHolder.favIcon.setVisibility(View.VISIBLE);
                }
                else {
                    channelViewHolder.favIcon.setVisibility(View.GONE);
                }

            } else {
                // The icon is hidden when imageCache is unset or the name list is null or empty.
                channelViewHolder.favIcon.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
        e.printStackTrace();
        }
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public TextView nameView;
        public TextView numberView;
        public ImageView favIcon;
        public TextView epgView;
        public SeekBar progressBar;

        /**
         * Looks up each child view once, and binding then reuses these references.
         */
        public ChannelViewHolder(View channelView) {
            super(channelView);
            this.logo = (ImageView) channelView.findViewById(R.id.chan_logo);
            this.nameView = (TextView) channelView.findViewById(R.id.chan_name);
            this.numberView = (TextView) channelView.findViewById(R.id.chan_number);
            ImageView clockView = (ImageView) channelView.findViewById(R.id.timeshift_clock);
            this.favIcon = (ImageView) channelView.findViewById(R.id.fav_icon);
            this.epgView = (TextView) channelView.findViewById(R.id.chan_epg);
            this.progressBar = (SeekBar) channelView.findViewById(R.id.ch_progressBar);
        }
    }
}
