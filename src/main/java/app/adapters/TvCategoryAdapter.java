/*
 * Lists category names in the TV text-item layout and shows a lock icon for categories whose count
 * in PlaybackState.lockCounts is above zero. Every call inflates a new row and ignores
 * convertView, so no holder is used.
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

import app.ui.PlaybackState;

import java.util.Vector;

public class TvCategoryAdapter extends ArrayAdapter<String> {

    public Context context;
    /**
     * This is the Vector also given to the superclass, and it is indexed by position in getView.
     */
    public Vector<String> categories;


    public TvCategoryAdapter(Context context, Vector<String> categories) {
       super(context, R.layout.text_item_tv_33, categories);
        this.context = context;
        this.categories = categories;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.text_item_tv_33, parent, false);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.cat_name);
        ImageView lock = rowView.findViewById(R.id.movie_lock);

        txtTitle.setText(categories.get(position));

        // The lock is hidden when the name has no count or a count of 0, and is shown for any
        // other count, such as 1. Exceptions are printed and the row is still returned.
        try {
            if (PlaybackState.lockCounts.get((String) categories.get(position)) == null || PlaybackState.lockCounts.get((String) categories.get(position)) == 0) {
                lock.setVisibility(View.GONE);
            } else {
                lock.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return rowView;
    }


}
