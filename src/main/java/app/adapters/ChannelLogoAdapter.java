/*
 * Fills a list with rows that each show a ListItem's title next to a logo loaded by Glide, or a
 * fixed drawable when the item's iconUrl is empty. getView inflates a row only when no recycled
 * view is offered, keeps its child views in a holder stored as the view tag, and rebinds the row
 * from the items vector on every call.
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

import app.model.ListItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.playsupremetvapk.live.R;

import java.util.Vector;

public class ChannelLogoAdapter extends ArrayAdapter<ListItem> {
    public Context context;
    public int layoutRes;
    public Vector<ListItem> items = new Vector<>();

    /**
     * The context must be an Activity because getView casts it to get a layout inflater, and
     * layoutRes must contain views with the chan_logo and chan_name ids.
     */
    public ChannelLogoAdapter(Context context, int layoutRes, Vector<ListItem> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ChannelLogoHolder channelHolder;

        if (convertView == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutRes, parent, false);

            channelHolder = new ChannelLogoHolder();

           // The holder keeps these lookups, so recycled rows skip findViewById.
           channelHolder.logo = (ImageView) convertView.findViewById(R.id.chan_logo);
           channelHolder.name = (TextView) convertView.findViewById(R.id.chan_name);
            convertView.setTag(channelHolder);
        } else {

            channelHolder = (ChannelLogoHolder) convertView.getTag();

        }
        // Reads from the items field rather than getItem, so position must lie within that vector.
        ListItem channel = items.get(position);
        try {
            // Concatenating with an empty string turns a null title into the text "null" instead
            // of throwing.
            channelHolder.name.setText("" + channel.title);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try {
            // A null iconUrl throws here and is caught below, so no image request starts for that
            // row.
            if (channel.iconUrl.isEmpty()) {
                Glide.with(context).load(Integer.valueOf(R.drawable.placefinal2))
                        .into(channelHolder.logo);
            } else {
                ((RequestBuilder) Glide.with(context)
                        .load(channel.iconUrl)
                        .placeholder(R.drawable.placefinal2))
                        .into(channelHolder.logo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public static class ChannelLogoHolder {
        public ImageView logo;
        public TextView name;
    }
}
