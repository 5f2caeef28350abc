/*
 * Binds Channel objects into rows made of a text label and a logo image, using the holder-in-tag
 * pattern so a recycled row skips inflation and lookups. Each call reads the channel at the given
 * position from the items vector, writes its number and name, and starts a Glide load of its
 * streamIcon, falling back to a placeholder drawable when the icon string is empty. The context
 * passed in must be an Activity, because inflation goes through its layout inflater.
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

import app.model.Channel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.playsupremetvapk.live.R;

import java.util.Vector;

/**
 * Rows combine the channel number and name, separated by two spaces.
 */
public class ChannelNameAdapter2 extends ArrayAdapter<Channel> {
    public Context context;
    public int layoutRes;
    public Vector<Channel> items = new Vector<>();

    public ChannelNameAdapter2(Context context, int layoutRes, Vector<Channel> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ChannelNameHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutRes, parent, false);

            holder = new ChannelNameHolder();

           holder.logo = (ImageView) convertView.findViewById(R.id.chan_logo);
           holder.name = (TextView) convertView.findViewById(R.id.chan_name);
            convertView.setTag(holder);
        } else {

            holder = (ChannelNameHolder) convertView.getTag();

        }
        // The position indexes the items field directly, so it must be within that vector's size.
        Channel channel = items.get(position);
        try {
            // Example: number 12 and name "News" give "12  News"; any exception here is printed
            // and the logo is still bound.
            holder.name.setText(channel.number+"  "+channel.name);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try {
            // A null streamIcon throws here and is caught, so the row gets no new logo request.
            if (channel.streamIcon.isEmpty()) {
                // An empty icon string loads the bundled placeholder drawable by resource id
                // instead of a URL.
                Glide.with(context).load(Integer.valueOf(R.drawable.placefinal2))
                        .into(holder.logo);
            } else {
                ((RequestBuilder) Glide.with(context)
                        .load(channel.streamIcon)
                        .placeholder(R.drawable.placefinal2))
                        .into(holder.logo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.tvArchive.equals("0");

        // The same view, whether freshly inflated or recycled, is handed back to the list.
        return convertView;
    }

    public static class ChannelNameHolder {
        public ImageView logo;
        public TextView name;
    }
}
