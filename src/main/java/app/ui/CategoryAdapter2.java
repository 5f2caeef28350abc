/*
 * Shows Category items in a list view, with each row giving the item's name and a lock icon whose
 * visibility follows the item's height field.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.playsupremetvapk.live.R;

import java.util.Vector;

public class CategoryAdapter2 extends ArrayAdapter<Category>{
    public Context context;
    /**
     * The same Vector is passed to ArrayAdapter, which takes its count from it, so positions given
     * to getView index this list directly.
     */
    public Vector<Category> items;
    public CategoryAdapter2(Context c,Vector<Category> items) {

        super(c,R.layout.category_text_item21, items);
        this.context=c;
        this.items=items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater=(LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing convertView, so each row starts
        // from the layout's defaults.
        View rowView=inflater.inflate(R.layout.category_text_item21, parent, false);
        TextView textView=(TextView) rowView.findViewById(R.id.label);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.movie_lock);
        textView.setText(items.get(position).name);


        // A zero height hides the lock icon with GONE, which also gives up its space in the row;
        // any other value shows the icon.
        if(items.get(position).height == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }


        return rowView;
    }
}
