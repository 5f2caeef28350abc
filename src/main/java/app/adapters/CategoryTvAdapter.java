/*
 * Shows category name strings in rows inflated from text_item_tv, with each row's logo image
 * hidden. The items field holds the same Vector given to ArrayAdapter, and getView reads from it.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.playsupremetvapk.live.R;

import java.util.Vector;

public class CategoryTvAdapter extends ArrayAdapter<String>
    {
        public Context context;
        public Vector<String> items;
        public CategoryTvAdapter(Context context, Vector<String> items)
        {
            super(context, R.layout.text_item_tv, items);
            this.context = context;
            this.items = items;
        }
        
        /**
         * Each call inflates a new row and ignores the recycled view. The name is written to
         * cat_name, and the logo is set to GONE so the name takes its space.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.text_item_tv, parent, false);
            TextView textView = (TextView) rowView.findViewById(R.id.cat_name);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.cat_logo);
            textView.setText(items.get(position));
            imageView.setVisibility(View.GONE);
            return rowView;
        }
    }
