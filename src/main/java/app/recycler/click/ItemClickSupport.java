/*
 * Forwards click, long-click and focus-change events from a RecyclerView's child views to optional
 * item-level listeners, adding the child's adapter position to each event. The constructor stores
 * the instance as a tag on the RecyclerView, so get() returns the same helper every time. The
 * attach callback installs a view handler only for listeners that are non-null at attach time. A
 * listener assigned later therefore reaches only children attached after that.
 */
package app.recycler.click;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.playsupremetvapk.live.R;

public class ItemClickSupport {
    public final RecyclerView recyclerView;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;
    public OnItemFocusChangeListener itemFocusListener;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // The position comes from the child's ViewHolder and can be
                // RecyclerView.NO_POSITION (-1) while an adapter change is still pending.
                itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // The listener's boolean is passed back to the view as whether the long press was
                // consumed.
                return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
            }
            // With no long-click listener the press is reported as not consumed.
            return false;
        }
    };
    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (itemFocusListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                itemFocusListener.onItemFocusChange(recyclerView, holder.getAdapterPosition(), v, hasFocus);
            }
        }
    };
    /**
     * Handlers are installed on every attach, so recycled views that re-attach get them again.
     * Detaching leaves them in place.
     */
    public RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (itemClickListener != null) {
                view.setOnClickListener(clickListener);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(longClickListener);
            }
            if (itemFocusListener != null) {
                view.setOnFocusChangeListener(focusListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }

    };

    public ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag key is a resource id, so this tag does not collide with a plain setTag on the
        // same view.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * The first call creates and registers a helper. Later calls find it through the tag instead
     * of adding a second attach listener.
     */
    public static ItemClickSupport get(RecyclerView view) {
        ItemClickSupport indicator = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (indicator == null) {
            indicator = new ItemClickSupport(view);
        }
        return indicator;
    }

    /**
     * 用于识别用户点击事件
     */
    public interface OnItemClickListener {

        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    /**
     * 用于识别用户长按事件
     */
    public interface OnItemLongClickListener {

        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

    /**
     * 用于识别用户焦点变化事件
     */
    public interface OnItemFocusChangeListener {

        void onItemFocusChange(RecyclerView recyclerView, int position, View v, boolean hasFocus);
    }
}
