/*
 * Shows a Vector of strings in a list, one text row per string.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.playsupremetvapk.live.R;

import java.util.Vector;

public class StringListAdapter extends ArrayAdapter<String>{
    public Context context;
    /**
     * The same Vector is passed to ArrayAdapter, so the adapter's count and the positions given to
     * getView match this list.
     */
    public Vector<String> items;

    public StringListAdapter(Context c,Vector<String> items) {

        super(c,R.layout.category_text_item24, items);
        this.context=c;
        this.items=items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater=(LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not reused, so getView never
        // works on a row that was bound before.
        View rowView=inflater.inflate(R.layout.category_text_item24, parent, false);
        TextView textView=(TextView) rowView.findViewById(R.id.label);
        textView.setText(items.get(position));
        return rowView;
    }
}
