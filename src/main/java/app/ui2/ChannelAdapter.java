/*
 * Fills list rows from ListItem entries. Each row shows the item's title, its one-based position
 * as the number, a logo loaded with Glide, and a favourite marker when the title is in
 * MediaLists.channelNames. Rows are reused through a holder stored in each row's tag, so the view
 * lookups run only once per inflated row.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ui.MediaLists;
import app.model.ListItem;
import app.storage.FavouritesDb;

import com.bumptech.glide.Glide;

import com.playsupremetvapk.live.R;

import java.util.Vector;

public class ChannelAdapter extends ArrayAdapter<ListItem> {
    
    public int layoutResId;
    public Context context;
    public Vector<ListItem> items = new Vector<ListItem>();
    /**
     * This field is static, so each new adapter replaces the FavouritesDb seen by all of them.
     * getView only checks it for null.
     */
    public static FavouritesDb dataHelper ;

    
    /**
     * context must be an Activity, because getView casts it to obtain a layout inflater.
     */
    public ChannelAdapter(Context context, int layoutResourceId, Vector<ListItem> items){
        super(context, layoutResourceId, items);
        
            this.layoutResId = layoutResourceId;
            this.context = context;
            this.items = items;
            dataHelper = new FavouritesDb(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
           convertView = inflater.inflate(layoutResId, parent, false);
            
            holder = new ChannelHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.chan_logo);
            holder.name = (TextView)convertView.findViewById(R.id.chan_name);
            holder.number = (TextView)convertView.findViewById(R.id.chan_number);
            ImageView timeshiftClock = (ImageView) convertView.findViewById(R.id.timeshift_clock);
           holder.favIcon = (ImageView) convertView.findViewById(R.id.fav_icon);
            TextView chanProg = (TextView) convertView.findViewById(R.id.chan_epg);
            SeekBar progressBar = (SeekBar) convertView.findViewById(R.id.ch_progressBar);
            // The tag carries the holder, so recycled rows skip the findViewById calls.
            convertView.setTag(holder);
            
        } else {
            holder = (ChannelHolder) convertView.getTag();
        }
        
        ListItem item = items.get(position);
        
        holder.name.setText(item.title);
        // The number shown follows list order, not any number stored on the item: position 0 shows
        // "1".
        holder.number.setText(new StringBuilder("").append(position +1).toString());
        
        
        try {
            // load the logo into the holder, with a placeholder image
            if (item.iconUrl.isEmpty()) {
                Glide.with(context).load(Integer.valueOf(R.drawable.placefinal2)).into(holder.logo);
            }
            else {

                
                Glide.with(context).load(item.iconUrl)
                .placeholder(R.drawable.placefinal2)
                
                .into(holder.logo);
            }
            
            
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Every branch sets the marker's visibility, so a recycled row never keeps the marker of
        // the item it showed before. A null or empty channelNames hides all markers.
        if (null!=dataHelper  && null!=MediaLists.channelNames && !MediaLists.channelNames.isEmpty()){
            if(MediaLists.channelNames.contains(item.title)){
                holder.favIcon.setVisibility(View.VISIBLE);
            }
            else{
                holder.favIcon.setVisibility(View.GONE);

            }
        }else{
            holder.favIcon.setVisibility(View.GONE);
        }

        return convertView;
    }
    
    /**
     * Caches one row's views; it holds only the four views that getView writes to.
     */
    public static class ChannelHolder {
        public ImageView logo;
        public TextView name;
        public TextView number;
        public ImageView favIcon;
    }
}
