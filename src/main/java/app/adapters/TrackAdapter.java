/*
 * Lists TrackEntry items in the track-box layout, each with a numbered label and a check icon
 * marking the selected entry. Rows are recycled through a holder kept in the view tag, and data is
 * read from the tracks list by position.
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

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.playsupremetvapk.live.R;

import app.ui.TrackEntry;

import java.util.ArrayList;

public class TrackAdapter extends ArrayAdapter<TrackEntry> {
    /**
     * This is the same list handed to the superclass, so its size sets the row count that getView
     * indexes into.
     */
    public ArrayList<TrackEntry> tracks;
    public TrackAdapter(Context context, DefaultTrackSelector player, ArrayList<TrackEntry> tracks) {
        super(context, R.layout.item_track_box, tracks);
        this.tracks = tracks;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TrackEntry track = tracks.get(position);

        TrackAdapter.TrackHolder holder;
        View v = convertView;
        if (convertView == null) {
            holder = new TrackAdapter.TrackHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.item_track_box, parent, false);

            holder.trackTitle = v.findViewById(R.id.txtTitle);

            holder.selectedIcon = v.findViewById(R.id.sel_track_iv);

            v.setTag(holder);
        } else {
            holder = (TrackAdapter.TrackHolder) v.getTag();
            v = convertView;
        }


        // Logs each bound position under the tag "AvAdapter".
        Log.d("AvAdapter", "getView: " + position);

        // Numbering starts at 1, so position 0 with label "English" shows "1- English".
        holder.trackTitle.setText(((position + 1) + "- " + track.label));
        // The icon marks an entry whose state equals its own position: position 2 with state 2
        // shows it, and state 0 at position 2 hides it. INVISIBLE keeps the icon's space in the
        // row.
        if (track.state == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        return v;

    }

    public static class TrackHolder {
        public TextView trackTitle;
        public ImageView selectedIcon;

    }
}
