package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Subtitle;
import com.playsupremetvapk.live.R;
import app.util.LogFormatter;

import java.util.Vector;

/**
 * This class is an adapter for subtitles
 */
public class SubtitleAdapter extends ArrayAdapter<Subtitle> {
    /**
     * Constructor
     * @param subtitles is the List of Subtitle objects
     * @param context is the reference to context
     */
    public SubtitleAdapter(Vector<Subtitle> subtitles, Context context) {
        // Rows are drawn from the given Vector through getItem, using the subtitle_layout row.
        super(context, R.layout.subtitle_layout, subtitles);
    }


    /**************************************************************
     *  ViewHolder pattern for smooth recycling of views
     **************************************************************/
    public static class SubtitleViewHolder {
        public TextView id;
        public TextView name;
    }

    /**
     * returns the view corresponding to the item at the specfied position
     * @param position is the position of the item in the List
     * @param convertView is the view of the item
     * @param parent is the view group
     * @return the created view
     */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        SubtitleViewHolder holder;

        Subtitle subtitle = getItem(position);

        // The row is inflated once and its holder cached in the tag. Both text fields are set on
        // every call, so a recycled row shows the current subtitle.
        if (row == null) {

            holder = new SubtitleViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(R.layout.subtitle_layout, parent, false);
            holder.id = (TextView) row.findViewById(R.id.sub_id);
            holder.name = (TextView) row.findViewById(R.id.sub_name);

            row.setTag(holder);
        } else {
            holder = (SubtitleViewHolder) row.getTag();
        }

        // Appending to a builder passes text to setText. A bare number passed to setText would
        // instead be read as a string resource id.
        holder.id.setText(LogFormatter.builder("").append(subtitle.id).toString());
        holder.name.setText(subtitle.label);
        return row;
    }
}
