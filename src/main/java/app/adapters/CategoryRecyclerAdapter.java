package app.adapters;

import android.app.UiModeManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.CategoryNode;
import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

import java.util.List;

/**
 * Displays live TV categories in a RecyclerView and lets their order be swapped.
 */
public class CategoryRecyclerAdapter extends RecyclerView.Adapter {
    // our data
    public List<CategoryNode> categories;

    // On device detection helpers
    public Context context;
    public UiModeManager uiModeManager;
    public int mode;
    public boolean isTablet;

    // Holds one category row
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public CategoryViewHolder(View v) {
            super(v);
            name =  v.findViewById(R.id.cat_name);

        }
    }

    /**
     * Constructor
     * @param context is the reference to context
     * @param objects is the list of categories
     * @param uiModeManager is used for TV device detection
     * @param mode is used for TV device detection
     */
    public CategoryRecyclerAdapter(Context context, List<CategoryNode> objects, UiModeManager uiModeManager, int mode) {
        categories = objects;
        this.context = context;
        this.uiModeManager = uiModeManager;
        this.mode = mode;
       // isTablet is read from a boolean resource, so its value follows the resource qualifiers of
       // the current configuration.
       isTablet = this.context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * The TV check comes first, so a TV device gets the TV layout even when isTablet is true. Only
     * non-TV devices are split into tablet and mobile layouts.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View itemView;
        // inflate view from layout resource and bind to the holder
        if(HomeActivity.isTvDevice(uiModeManager, mode)) {
            itemView = LayoutInflater.from(context).inflate(R.layout.text_item_live_tv_cat_tv, parent, false);
        } else if(isTablet) {
            itemView = LayoutInflater.from(context).inflate(R.layout.text_item_live_tv_cat, parent, false);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.text_item_live_tv_cat_mobile, parent, false);
        }

        holder = new CategoryViewHolder(itemView);
        return holder;
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates CategoryViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // set the data to the content of the category object
        ((CategoryViewHolder) holder).name.setText(categories.get(position).categoryName);

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * This method swaps the category items around
     * @param fromPosition is the position the item is moved from
     * @param toPosition is the position the item is moved to
     */
    public void swapItems(int fromPosition, int toPosition) {

        // invalid recyclerview swapping error check
        if(fromPosition < 0 || (fromPosition > categories.size() -1) || toPosition < 0 || toPosition > categories.size() -1) {
            // Either index outside 0..size-1 ends the call without changing the list or notifying
            // the view.
            return;
        }

        // only when a category has been dragged further than a position

        if(fromPosition != toPosition) {

            // swap the items around
            CategoryNode target = categories.get(fromPosition);
            // The two nodes trade list slots.
            categories.set(fromPosition, categories.get(toPosition));
            categories.set(toPosition, target);

            // swap the positional meta data around as well
            int tmp = categories.get(fromPosition).position;
            // The position fields are traded back, so each slot keeps the position value it had.
            // For example, slot 0 holds A (position 0) and slot 2 holds C (position 2). Afterwards
            // slot 0 holds C with position 0, and slot 2 holds A with position 2.
            categories.get(fromPosition).position = categories.get(toPosition).position;
            categories.get(toPosition).position = tmp;

        }

        // notify the recyclerview that items were moved
        notifyItemMoved(fromPosition, toPosition);

        // notify the recyclerview that the positions have changed so you don't have to refresh.
        notifyItemRangeChanged(fromPosition, 1);
        // These notifications also run when both positions are equal. Rebinding both rows makes
        // their text match the data now in each slot.
        notifyItemRangeChanged(toPosition, 1);
    }


}
