/*
 * Binds movie ListItem entries to rows with a label and a logo loaded through Glide. A favourite
 * marker is shown for titles found in MediaLists.vodNames. A holder saved in each row's tag lets
 * recycled rows skip view lookups, and every binding step resets what a previous item left in the
 * row.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.MediaLists;
import app.model.ListItem;
import app.storage.FavouritesDb;

import com.bumptech.glide.Glide;

import com.playsupremetvapk.live.R;

import java.util.Vector;

public class VodAdapter extends ArrayAdapter<ListItem>{
    public int layoutResId;
    public Context context;
    /**
     * Each adapter opens its own FavouritesDb. getView uses it only as a non-null condition before
     * checking vodNames.
     */
    public FavouritesDb dataHelper ;

    public Vector<ListItem> items = new Vector<ListItem>();

    /**
     * context must be an Activity, because getView casts it to reach the layout inflater; Glide
     * loads are also tied to it.
     */
    public VodAdapter(Context context, int layoutResourceId, Vector<ListItem> items){
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
        this.dataHelper = new FavouritesDb(context);

        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VodHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);
            
            holder = new VodHolder();
            holder.label = (TextView)convertView.findViewById(R.id.label);
            holder.logo = (ImageView)convertView.findViewById(R.id.movie_logo);
            holder.favIcon = (ImageView) convertView.findViewById(R.id.fav_icon);

            convertView.setTag(holder);
            
        } else {
            holder = (VodHolder) convertView.getTag();
        }
        
        // items is the same Vector handed to ArrayAdapter, so the count the adapter reports
        // matches the positions read here.
        ListItem item = items.get(position);
        
        holder.label.setText(item.title);
        
        
        try {
            // load the logo into the holder, with the same image as placeholder and on error
            if (item.iconUrl == null || item.iconUrl.isEmpty()) {
                Glide.with(context).load(Integer.valueOf(R.drawable.placeholderblue1))
                .into(holder.logo);  
            }
            else {
                Glide.with(context).load(item.iconUrl)
                .placeholder(R.drawable.placeholderblue1)
                .error(R.drawable.placeholderblue1)
                .into(holder.logo);
            }
        } catch(Exception e) {
            // A failed load request is printed, and the row is still returned with its label set.
            e.printStackTrace();
        }

        // Titles must match exactly. When vodNames is null or empty, or dataHelper is null, the
        // marker is hidden.
        if (null!=dataHelper  && null!=MediaLists.vodNames && !MediaLists.vodNames.isEmpty()){
            if(MediaLists.vodNames.contains(item.title)){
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
     * Caches one row's label, logo and marker views.
     */
    public static class VodHolder {
        public TextView label;
        public ImageView logo;
        public ImageView favIcon;
    }

}
