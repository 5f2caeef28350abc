/*
 * List adapter that shows each category name and, beside it, a lock icon whose visibility depends
 * on that category's entry in PlaybackState.lockCounts. Each row comes from text_item33, with the
 * name in cat_name and the icon in movie_lock.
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

public class CategoryAdapter extends ArrayAdapter<String>
{
    public Context context;
    public Vector<String> categories;
    
    public CategoryAdapter(final Context context, final Vector<String> categories) {
        super(context, R.layout.text_item33, categories);
        this.context = context;
        this.categories = categories;
    }
    
    @Override
    public View getView(final int n, View inflate, final ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view passed in is ignored, so each
        // row shown costs one inflation.
        inflate = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.text_item33, viewGroup, false);
        final TextView textView = (TextView)inflate.findViewById(R.id.cat_name);
        final ImageView imageView = (ImageView)inflate.findViewById(R.id.movie_lock);
        textView.setText((CharSequence)this.categories.get(n));
        try {
            // The null check runs first because comparing a missing Integer with 0 would unbox
            // null and throw. For example, a count of 2 shows the icon, while 0 or no entry hides
            // it with GONE.
            if (PlaybackState.lockCounts.get(this.categories.get(n)) != null && PlaybackState.lockCounts.get(this.categories.get(n)) != 0) {
                imageView.setVisibility(View.VISIBLE);
            }
            else {
                imageView.setVisibility(View.GONE);
            }
        }
        catch (Exception ex) {
            // If anything here throws, the icon keeps the visibility set in the layout.
            ex.printStackTrace();
        }
        return inflate;
    }
}
