package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.IdName;
import com.playsupremetvapk.live.R;

import java.util.Vector;

/**
 * Lists audio tracks, one row per IdName, showing the track index beside its name.
 */
public class AudioTrackAdapter2 extends ArrayAdapter<IdName> {

    public AudioTrackAdapter2(Vector<IdName> options, Context context) {
        super(context, R.layout.vlc_audio_track_tv_layout, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        IdName item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        AudioTrackHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // Views are looked up only when a row is inflated; recycled rows get the same holder back
        // from the tag.
        if (convertView == null) {

            viewHolder = new AudioTrackHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.vlc_audio_track_tv_layout, parent, false);
            viewHolder.audioId = (TextView) convertView.findViewById(R.id.audio_id);
            viewHolder.audioName = (TextView) convertView.findViewById(R.id.audio_name);
            result = convertView;
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (AudioTrackHolder) convertView.getTag();
            result = convertView;
        }

        // Concatenating with an empty string renders the index as text, e.g. 2 shows "2". An int
        // passed directly to setText would be read as a string resource id.
        viewHolder.audioId.setText(""+item.index);
        viewHolder.audioName.setText(item.name);

        // Return the completed view to render on screen
        return result;
    }

    public static class AudioTrackHolder {
        public TextView audioId;
        public TextView audioName;
    }

}
