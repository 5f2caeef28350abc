/*
 * Provides setting labels to a grid, with each string shown in a setting_list_grid_tv view.
 * getItem and getItemId return the position, not the string. Because the inflater is static, any
 * new instance overwrites the one used by all instances of this class.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvaria.bobplayerdk.SettingActivity;
import com.playsupremetvapk.live.R;

import java.util.Vector;

public class SettingGridTvAdapter extends BaseAdapter
    {
        public Context context;
        public static LayoutInflater inflater;
        public Vector<String> items;

        public SettingGridTvAdapter(SettingActivity changeImage, Vector<String> items)
        {
            context = changeImage;
            inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items=items;
            
            
        }


        @Override public int getCount()
        {
            return items.size();
        }

        @Override public Object getItem(int position)
        {
            return position;
        }

        @Override public long getItemId(int position)
        {
            return position;
        }

        /**
         * A new view is inflated every time with a null parent, so the XML root's layout
         * parameters are not applied, and the recycled view is discarded.
         */
        @Override public View getView(int Position, View view, ViewGroup parent)
        {
           View vi = inflater.inflate(R.layout.setting_list_grid_tv, null);
            TextView text = vi.findViewById(R.id.textViewsetting);
            text.setText(items.get(Position));
            return vi;
        }
    }
