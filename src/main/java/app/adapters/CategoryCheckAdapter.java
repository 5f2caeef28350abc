/*
 * Lists category names as check boxes, checking each one unless it is in the protected set for the
 * current list type. On every getView call the protected set is reloaded from
 * PlayerCategoryDatabase. The table is chosen by listType, compared without case: live, vod or
 * series. A name counts as protected when the set contains AppConfig2.serverPass followed by the
 * name. Rows are recycled through a holder kept in the row's tag.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import app.ui.AppConfig2;
import app.storage.PlayerCategoryDatabase;

import com.playsupremetvapk.live.R;

import java.util.Vector;

public class CategoryCheckAdapter extends ArrayAdapter<String> {

    public Context context;
    public int layoutResourceId;

    public PlayerCategoryDatabase dbHelper;
    public Vector<String> categories;
    public Vector<String> protectedItems;
    public String listType;

    public CategoryCheckAdapter(Context context, int layoutResourceId, Vector<String> items, String listType) {

        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.listType = listType;
        dbHelper = new PlayerCategoryDatabase(context);
        protectedItems = new Vector<>();
        categories = items;
    }

    public static class CategoryCheckViewHolder
    {
        public CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        View row = convertView;
        CategoryCheckViewHolder holder = null;

        Log.d("CatCustomArrayAdapter", "getView: called in manage category...");
        // If listType matches none of the three values, the cleared vector stays in place, so
        // every box comes out checked.
        protectedItems.clear();
        if(listType.equalsIgnoreCase("live")){
            protectedItems = dbHelper.getTvCategories("catptable");
        }
        if(listType.equalsIgnoreCase("vod")){
            protectedItems = dbHelper.getTvCategories("movieptable");
        }
        if(listType.equalsIgnoreCase("series")){
            protectedItems = dbHelper.getTvCategories("seriesptable");
        }

        if(row==null)
        {
            // The context has to be an Activity, since it is cast to one for its layout inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new CategoryCheckViewHolder();
            holder.checkBox = (CheckBox)row.findViewById(R.id.cat_checkbox);
            row.setTag(holder);
        }
        else
        {
            holder = (CategoryCheckViewHolder) row.getTag();
        }



        holder.checkBox.setText(categories.get(position));

        // Protected categories are shown unchecked
        if(protectedItems.contains(AppConfig2.serverPass +categories.get(position))){
            holder.checkBox.setChecked(false);
        }else{
            holder.checkBox.setChecked(true);
        }

        return row;
    }

}
