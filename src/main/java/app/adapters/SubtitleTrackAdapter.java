package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Subtitle;
import com.playsupremetvapk.live.R;

import java.util.Vector;

/**
 * Lists subtitle tracks, one row per Subtitle, showing its id and label.
 */
public class SubtitleTrackAdapter extends ArrayAdapter<Subtitle> {

    public SubtitleTrackAdapter(Vector<Subtitle> options, Context context) {
        super(context, R.layout.vlc_subtitle_tv_layout, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Subtitle item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        SubtitleTrackHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // Views are looked up only when a row is inflated; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {

            viewHolder = new SubtitleTrackHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.vlc_subtitle_tv_layout, parent, false);
            viewHolder.subId = (TextView) convertView.findViewById(R.id.sub_id);
            viewHolder.subName = (TextView) convertView.findViewById(R.id.sub_name);
            result = convertView;
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (SubtitleTrackHolder) convertView.getTag();
            result = convertView;
        }

        // Concatenation renders the id as text, e.g. 3 shows "3". An int passed directly to
        // setText would be read as a resource id.
        viewHolder.subId.setText(""+item.id);
        viewHolder.subName.setText(item.label);

        // Return the completed view to render on screen
        return result;
    }

    public static class SubtitleTrackHolder {
        public TextView subId;
        public TextView subName;
    }

}
