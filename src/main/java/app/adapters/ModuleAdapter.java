/*
 * Supplies a RecyclerView with an endless sequence of items, each an image from a resource id and
 * a title, drawn from two parallel arrays. The item count is Integer.MAX_VALUE whenever the arrays
 * are non-empty, and binding wraps the position with modulo, so scrolling cycles through the same
 * entries again and again. Each row's focus listener clears the image overlay when the row gains
 * focus and puts back a dark overlay when it loses focus.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.playsupremetvapk.live.R;

public class ModuleAdapter extends RecyclerView.Adapter {
    
    public LayoutInflater inflater;
    /**
     * Holds drawable resource ids, each passed to Glide as an Integer.
     */
    public int[] colors;
    public String[] titles;
    public Context context;

    @Override
    public int getItemCount() {
        // An empty array gives zero items, so onBindViewHolder never computes a modulo by zero.
        return colors.length == 0 ? 0 : Integer.MAX_VALUE;
    }

    /**
     * The titles array must be at least as long as resources, because both are indexed by the same
     * wrapped position.
     */
    public ModuleAdapter(Context context,int[] resources,String[] titles) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.colors = resources;
        this.titles = titles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = inflater.inflate(R.layout.module_item, parent, false);
        ModuleHolder viewHolderLeft = new ModuleHolder(itemLayoutView);
        return viewHolderLeft;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ModuleHolder holder = (ModuleHolder) viewHolder;

         // Example: with 3 resources, position 7 binds entry 7 % 3 = 1.
         Glide.with(context)
                .asDrawable()
                .load(Integer.valueOf(colors[position % colors.length]))
                .into(holder.image);
         // The title index also wraps with colors.length, so it stays paired with the image.
         holder.title.setText(titles[position % colors.length]);
    }

    public class ModuleHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;

        public ModuleHolder(View itemLayoutView) {
            super(itemLayoutView);
            image = (ImageView) itemLayoutView.findViewById(R.id.module_image);
            title = (TextView) itemLayoutView.findViewById(R.id.module_title);
            // The listener is registered once when the holder is created and stays in place across
            // every rebind of the row.
            itemLayoutView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Colour resources are loaded as drawables and set as the image's
                        // foreground, so the overlay covers the image without replacing it.
                        image.setForeground(ContextCompat.getDrawable(context, R.color.transparent));
                    } else {
                        image.setForeground(ContextCompat.getDrawable(context, R.color.black_overlay));
                    }
                }
            });
        }
    }
}
