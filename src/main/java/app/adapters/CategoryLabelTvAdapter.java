/*
 * Binds category label strings to a list, putting each into the label view of a
 * category_text_item_tv row.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.playsupremetvapk.live.R;

import java.util.Vector;

public class CategoryLabelTvAdapter extends ArrayAdapter<String>
    {
        public Context context;

        public Vector<String> items;

        public CategoryLabelTvAdapter(Context context, Vector<String> items)
        {
            super(context, R.layout.category_text_item_tv, items);
            this.context = context;
            this.items = items;
        }

        /**
         * A new row is inflated on each call and convertView is never reused. The label is read
         * from items, the Vector that was also given to the superclass.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.category_text_item_tv, parent, false);
            TextView labelView = (TextView) rowView.findViewById(R.id.label);
            labelView.setText(items.get(position));
            return rowView;
        }
    }
