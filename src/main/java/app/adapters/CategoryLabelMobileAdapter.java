/*
 * Binds a Vector of category labels to a list, writing each string into the label view of a
 * category_mobile_item_list row.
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

public class CategoryLabelMobileAdapter extends ArrayAdapter<String>
    {
        public Context context;

        public Vector<String> items;

        public CategoryLabelMobileAdapter(Context context, Vector<String> items)
        {
            super(context, R.layout.category_mobile_item_list, items);
            this.context = context;
            this.items = items;
        }

        /**
         * Every position gets a freshly inflated row instead of reusing convertView. The text
         * comes from the items field, which is the same Vector passed to the superclass.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.category_mobile_item_list, parent, false);
            TextView labelView = (TextView) rowView.findViewById(R.id.label);
            labelView.setText(items.get(position));
            return rowView;
        }
    }
