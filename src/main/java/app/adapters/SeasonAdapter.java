/*
 * Shows each Season in the standard season-info layout as a label plus an episode count. A holder
 * caching the two text views is attached to every inflated row and reused whenever a recycled row
 * is passed in.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.playsupremetvapk.live.R;

import app.model.Season;

import java.util.Vector;

public class SeasonAdapter extends ArrayAdapter<Season> {


    public SeasonAdapter(Vector<Season> seasons, Context context) {
        super(context, R.layout.season_info_layout, seasons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Season season = getItem(position);

        SeasonHolder holder;
        View v = convertView;

        // A new row and holder are built only when nothing is offered for recycling.
        if (convertView == null) {
            holder = new SeasonHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.season_info_layout, parent, false);

            holder.seasonNumber = (TextView) v.findViewById(R.id.season_number);
            holder.episodeCount = (TextView) v.findViewById(R.id.season_episode_count);

            v.setTag(holder);
        } else {
            holder = (SeasonHolder) v.getTag();
            v = convertView;
        }

        // The label is width as text and the count is height followed by " Episodes", so height 8
        // shows "8 Episodes". Any exception is printed and the row is still returned.
        try {

        holder.seasonNumber.setText((season.width + ""));
        holder.episodeCount.setText(season.height + " Episodes");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return v;

    }
    public static class SeasonHolder {

        public TextView seasonNumber;
        public TextView episodeCount;

    }
}
