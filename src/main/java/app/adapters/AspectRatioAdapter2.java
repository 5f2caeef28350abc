package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.AspectRatioItem;
import com.playsupremetvapk.live.R;

import java.util.Vector;

/**
 * Lists aspect ratio choices, one row per item, showing its text in the txtTitle view of
 * aspect_ratio_layout.
 */
public class AspectRatioAdapter2 extends ArrayAdapter<AspectRatioItem> {

    public AspectRatioAdapter2(Vector<AspectRatioItem> options, Context context) {
        super(context, R.layout.aspect_ratio_layout, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        AspectRatioItem item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        AspectRatioHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A new row looks up its views once and keeps them in a holder stored in the view tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {

            viewHolder = new AspectRatioHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.aspect_ratio_layout, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.txtTitle);
            ImageView selected_iv = (ImageView) convertView.findViewById(R.id.sel_track_iv);
            result = convertView;
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (AspectRatioHolder) convertView.getTag();
            result = convertView;
        }

        // Runs for both new and recycled rows, so a reused row never keeps the previous item's
        // title.
        viewHolder.title.setText(item.text);

        // Return the completed view to render on screen
        return result;
    }

    public static class AspectRatioHolder {
        public TextView title;
    }

}
