/*
 * Binds guide events to TV list rows showing the title and a time range taken from the start and
 * end strings. Row views are recycled through EpgTvViewHolder in the tag. The timeRange field is
 * rebuilt on every getView call and keeps only the last row's value.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.EpgEvent;
import com.playsupremetvapk.live.R;

import java.util.Vector;

public class EpgTvAdapter extends ArrayAdapter<EpgEvent> {
    public String timeRange;

    public EpgTvAdapter(Vector<EpgEvent> events, Context context) {
        super(context, R.layout.epg_listing_row_item_tv, events);
    }

    /**************************************************************
     *  ViewHolder pattern for smooth recycling of views
     **************************************************************/
    public static class EpgTvViewHolder {
        public TextView name;
        public TextView date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        EpgTvViewHolder holder;

        EpgEvent epgEvent = getItem(position);
        if (row == null) {
            holder = new EpgTvViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(R.layout.epg_listing_row_item_tv, parent, false);
            holder.name = (TextView) row.findViewById(R.id.program_name);
            holder.date = (TextView) row.findViewById(R.id.program_date);
            row.setTag(holder);
        } else {
            holder = (EpgTvViewHolder) row.getTag();
        }
        // Only the text after the first space of each time is kept. Start "day 20:00" and end "day
        // 21:30" become "20:00 - 21:30". A missing space, or one at index 0, leaves that side
        // blank, so the separator " - " always appears.
        timeRange = "";
        int index = epgEvent.startTime.indexOf(" ");
        if (index > 0) {
            timeRange = epgEvent.startTime.substring(index + 1);
        }
        timeRange = timeRange + " - ";
        int index2 = epgEvent.endTime.indexOf(" ");
        if (index2 > 0) {
            timeRange = timeRange + epgEvent.endTime.substring(index2 + 1);
        }
        holder.name.setText(epgEvent.title);
        holder.date.setText(timeRange);
        return row;
    }
}
