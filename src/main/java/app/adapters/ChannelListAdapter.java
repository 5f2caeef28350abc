/*
 * Fills channel rows with name, number, logo, guide label, progress bar and a favourite marker.
 * Views are cached in a ChannelViewHolder stored as the row's tag, so findViewById runs only when
 * a row is first inflated. The favourite icon is shown only when the channel name appears in
 * MediaLists.channelNames.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ui.MediaLists;
import app.model.Channel;
import app.storage.FavouritesDb;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.playsupremetvapk.live.R;
import app.util.LogFormatter;

import java.util.Vector;

public class ChannelListAdapter extends ArrayAdapter<Channel> {
    
    /**
     * Static, so every new adapter replaces the helper seen by all instances; getView only checks
     * it for null.
     */
    public static FavouritesDb store;
    public Vector<Channel> channels = new Vector<>();
    public Context context;
    /**
     * The caller picks this layout. It is inflated through the Activity's inflater, so the context
     * must be an Activity.
     */
    public int layoutResId;
    
    public static class ChannelViewHolder {
        public TextView epg;
        public ImageView favIcon;
        public ImageView logo;
        public TextView name;
        public TextView number;
        public SeekBar progress;
    }
    
    public ChannelListAdapter(Context context, int layoutResourceId, Vector<Channel> channels) {
        super(context, layoutResourceId, channels);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.channels = channels;
        store = new FavouritesDb(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        ChannelViewHolder holder;
        if (convertView == null) {
            row = ((Activity) this.context).getLayoutInflater().inflate(this.layoutResId, parent, false);
            holder = new ChannelViewHolder();
            holder.logo = (ImageView) row.findViewById(R.id.chan_logo);
            holder.name = (TextView) row.findViewById(R.id.chan_name);
            holder.number = (TextView) row.findViewById(R.id.chan_number);
            ImageView tvArchive = (ImageView) row.findViewById(R.id.timeshift_clock);
            holder.favIcon = (ImageView) row.findViewById(R.id.fav_icon);
            holder.epg = (TextView) row.findViewById(R.id.chan_epg);
            holder.progress = (SeekBar) row.findViewById(R.id.ch_progressBar);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ChannelViewHolder) row.getTag();
        }
        Channel channel = (Channel) this.channels.get(position);
        holder.name.setText(channel.name);
        LogFormatter.setTitle(LogFormatter.builder(""), channel.number, holder.number);
        // A failed logo load prints a stack trace instead of breaking the row. An empty streamIcon
        // loads the placeholder drawable directly; otherwise the URL loads with that placeholder
        // shown meanwhile.
        try {
            (channel.streamIcon.isEmpty() ? Glide.with(this.context).load(Integer.valueOf(R.drawable.placefinal2)) : (RequestBuilder) Glide.with(this.context).load(channel.streamIcon).placeholder(R.drawable.placefinal2)).into(holder.logo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (channel.tvArchive.equals("0")) {
        }
        // When epgChannelId is null the label is not set, so a reused row keeps its earlier text.
        // An empty id shows "  - No Epg", and an id "abc" shows "  - abc".
        if (channel.epgChannelId != null) {
            if (channel.epgChannelId.isEmpty()) {
                holder.epg.setText("  - No Epg");
            } else {
                holder.epg.setText(LogFormatter.builder("  - ").append(channel.epgChannelId).toString());
            }
        }
        // Negative positions go to the SeekBar as 0, so -1 shows 0 and 40 shows 40.
        if (channel.position < 0) {
            holder.progress.setProgress(0);
        } else {
            holder.progress.setProgress(channel.position);
        }
        if (store == null || MediaLists.channelNames == null || MediaLists.channelNames.isEmpty() || !MediaLists.channelNames.contains(channel.name)) {
            holder.favIcon.setVisibility(View.GONE);
        } else {
            holder.favIcon.setVisibility(View.VISIBLE);
        }
        return row;
    }
}
