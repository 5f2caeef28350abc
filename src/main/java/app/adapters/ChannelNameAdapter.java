/*
 * Lists channel name strings in text_item221 rows, writing each into the cat_name view and logging
 * the name at debug level whenever a row is built.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.playsupremetvapk.live.R;
import app.util.LogFormatter;

import java.util.Vector;

public class ChannelNameAdapter extends ArrayAdapter<String> {
    public Context context;
    public Vector<String> items;
    
    public ChannelNameAdapter(Context context, Vector<String> items) {
        super(context, R.layout.text_item221, items);
        this.context = context;
        this.items = items;
    }
    
    /**
     * Each call inflates a new row. The log line reads the same list entry first, so an
     * out-of-range position fails before any inflation.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.d("ChannelCustomArrayAdapt", LogFormatter.builder("getView: ").append(this.items.get(position)).toString());
        View rowView = inflater.inflate(R.layout.text_item221, parent, false);
        ((TextView) rowView.findViewById(R.id.cat_name)).setText(this.items.get(position));
        return rowView;
    }
}
