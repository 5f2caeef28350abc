/*
 * Shows the key of each KeyValue as the label of one category row. The row layout is the one given
 * to the constructor, and its label view is cached in a holder stored on the row's tag.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.KeyValue;

import com.playsupremetvapk.live.R;

import java.util.Vector;

public class CategoryAdapter extends ArrayAdapter<KeyValue> {

    public Context context;
    public int layoutResourceId;
    public Vector<KeyValue> items =new Vector<>();

    public CategoryAdapter(Context context, int layoutResourceId, Vector<KeyValue> items) {

        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;

    }


    public static class CategoryViewHolder
    {
        public TextView label;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View row = convertView;
        CategoryViewHolder holder = null;

        if(row==null)
        {
            // The context must be an Activity, because it is cast to one to get its inflater; any
            // other Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new CategoryViewHolder();
            holder.label = (TextView)row.findViewById(R.id.label);
            row.setTag(holder);
        }
        else
        {
            holder = (CategoryViewHolder)row.getTag();
        }

        // Reads from the items field rather than getItem. The same vector is handed to the
        // superclass, so the row count and the labels come from one list.
        KeyValue item = items.get(position);
        holder.label.setText(item.key);

        return row;
    }

}
