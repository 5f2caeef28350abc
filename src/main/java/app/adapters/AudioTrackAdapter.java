/*
 * Binds a list of IdName entries to rows of the audio track layout, showing each entry's index and
 * name. A row is inflated only when no recycled view is passed in, and its two text views are
 * cached in a holder kept as the view's tag.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.playsupremetvapk.live.R;

import app.model.IdName;

import java.util.Vector;

public class AudioTrackAdapter extends ArrayAdapter<IdName> {

    public AudioTrackAdapter(Vector<IdName> audioTracks, Context context) {
        super(context, R.layout.audio_track_layout, audioTracks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final IdName track = getItem(position);

        AudioTrackHolder holder;
        View v = convertView;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // attached with setTag for later reuse.
        if (convertView == null) {
            holder = new AudioTrackHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.audio_track_layout, parent, false);
            holder.audioId = v.findViewById(R.id.audio_id);
            holder.audioName = v.findViewById(R.id.audio_name);
            v.setTag(holder);
        } else {
            holder = (AudioTrackHolder) v.getTag();
            v = convertView;
        }

        // The index is turned into a string before it is set, so index 2 shows the text "2".
        holder.audioId.setText(new StringBuilder().append(track.index).toString());
        holder.audioName.setText(track.name);
        return v;

    }

    public static class AudioTrackHolder {
        public TextView audioId;
        public TextView audioName;
    }
}
