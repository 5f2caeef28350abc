/*
 * Binds Channel objects to rows of a layout chosen by the caller, showing each channel's name and
 * a logo loaded with Glide. A holder caching the logo and name views is created with each inflated
 * row and read back from recycled rows, so the layout must contain chan_logo and chan_name.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.playsupremetvapk.live.R;

import app.model.Channel;

import java.util.Vector;

public class ChannelAdapter extends ArrayAdapter<Channel> {
    /**
     * This layout is inflated for every new row and is also passed to the superclass.
     */
    public int layoutResId;
    public Context context;
    public Vector<Channel> channels = new Vector<>();


    public ChannelAdapter(Context context, int layoutResId, Vector<Channel> channels) {
        super(context, layoutResId, channels);
        this.layoutResId = layoutResId;
        this.context = context;
        this.channels = channels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChannelHolder holder;


        View row = convertView;
        if (row == null) {
            // The inflater comes from the context cast to Activity, so the adapter must be built
            // with an Activity context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ChannelHolder();

            holder.logo = (ImageView) row.findViewById(R.id.chan_logo);
            holder.channelName = (TextView) row.findViewById(R.id.chan_name);
            row.setTag(holder);
        } else {
            holder = (ChannelHolder) row.getTag();
        }
        // The channel is read from the adapter's own channels field, which holds the same list
        // given to the superclass.
        Channel channel = channels.get(position);
        holder.channelName.setText(channel.name);
        try {

            // An empty icon URL loads the placeholder drawable directly. Otherwise the URL is
            // loaded and the same drawable shows until it arrives. Exceptions thrown here are
            // printed so the row is still returned.
            if (channel.streamIcon.isEmpty()) {
                Glide.with(context).load(Integer.valueOf(R.drawable.placefinal2)).into(holder.logo);
            } else {
                ((RequestBuilder) Glide.with(context).load(channel.streamIcon).placeholder(R.drawable.placefinal2)).into(holder.logo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }



        return row;
    }

    public static class ChannelHolder {

        public ImageView logo;
        public TextView channelName;
    }
}
