/*
 * Turns a list of Range entries into the rows of the aspect_ratio_layout_tv picker, showing a
 * numbered mode label and a selection icon on each. Range.start selects one of five mode labels.
 * The icon shows only on the row whose position equals Range.end. Child views are found once per
 * inflated row and kept in a holder on the row's tag, so recycled rows skip the lookups.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Range;

import com.playsupremetvapk.live.R;

import java.util.Vector;

public class AspectRatioTvAdapter extends ArrayAdapter<Range> {



    public AspectRatioTvAdapter(Vector<Range> options, Context context) {

        // Rows come from getView's own inflation; this resource is only what ArrayAdapter uses for
        // views it creates itself, such as drop-down views.
        super(context, R.layout.aspect_ratio_layout_tv,options);

    }

    public static class AspectRatioTvViewHolder {
        public TextView titleView;
        public ImageView selectedIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Range ratio = getItem(position);
        View result;
        AspectRatioTvViewHolder viewHolder;
        // A recycled convertView must carry the AspectRatioTvViewHolder set here in its tag, or
        // the cast in the else branch fails.
        if (convertView==null){
            viewHolder=new AspectRatioTvViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            result = inflater.inflate(R.layout.aspect_ratio_layout_tv, parent, false);
            viewHolder.titleView = (TextView) result.findViewById(R.id.txtTitle);
            viewHolder.selectedIcon = (ImageView) result.findViewById(R.id.sel_track_iv);
            result.setTag(viewHolder);
        }else {
            viewHolder=(AspectRatioTvViewHolder) convertView.getTag();
            result = convertView;
        }



        Log.d("AspectRatioAdapterTv", "getView: "+position);
        // The leading number counts from one: position 0 with start 3 shows 1- Fill The Screen.
        if(ratio.start==0){
            viewHolder.titleView.setText((position+1) + "- Fit To Screen");
        }
        if(ratio.start==1){
            viewHolder.titleView.setText((position+1) + "- Fixed Width");
        }
        if(ratio.start==2){
            viewHolder.titleView.setText((position+1) + "- Fixed Height");
        }
        if(ratio.start==3){
            viewHolder.titleView.setText((position+1) + "- Fill The Screen");
        }
        if(ratio.start==4){
            viewHolder.titleView.setText((position+1) + "- Zoom The Screen");
        }
        // Mark the entry at the currently selected position
        if(ratio.end==position) viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        else viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
        return result;
    }
}
