/*
 * Shows every app that has a launcher activity in a grid and starts the one that is tapped.
 * onCreateView picks one of three layouts by device kind, sets the host activity's heading,
 * queries the package manager once into launchableApps and binds the inner AppAdapter to the grid.
 * The adapter and the click listener both index that same list by position, so they stay aligned
 * while the list is not replaced.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

import java.util.List;

public class AppListFragment extends Fragment {

    public GridView appsGrid;
    public List<ResolveInfo> launchableApps;
    public AppAdapter adapter;
    public boolean isTablet;
    /**
     * Filled from the default display in onCreateView; the adapter reads its densityDpi later, so
     * cells can only be built after that call.
     */
    public DisplayMetrics displayMetrics;

    public AppListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("AppListFragment", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels +" "+displayMetrics.heightPixels);

        final UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        final boolean isTV = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
        // TV is checked first, so a device that is both TV and tablet gets the TV layout.
        if(isTV)
            v = inflater.inflate(R.layout.system_apps_grid_tv, container, false);
        else if (isTablet)
            v = inflater.inflate(R.layout.system_apps_grid, container, false);
        else
            v = inflater.inflate(R.layout.system_apps_grid_mobile, container, false);


        // The heading belongs to the activity's layout, not this fragment's view. A missing view
        // or font asset throws, and the exception is caught and printed so the grid still loads.
        try
        {
            //add title in main page
            TextView titleMyPlayList = (TextView) getActivity().findViewById(R.id.myapps1);
            String fontPath = "santor.otf";
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
            titleMyPlayList.setTypeface(tf);
            titleMyPlayList.setText(getResources().getString(R.string.system_apps));
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        // MAIN plus LAUNCHER matches only activities shown in a launcher. The list is captured
        // once here and is not refreshed when apps are installed or removed.
        final Intent i = new Intent("android.intent.action.MAIN", null);
        i.addCategory("android.intent.category.LAUNCHER");
        launchableApps = getActivity().getPackageManager().queryIntentActivities(i, 0);
        appsGrid = (GridView) v.findViewById(R.id.apps_grid_id);
        adapter = new AppAdapter(v.getContext());
        appsGrid.setAdapter(adapter);
        appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
                // arg2 is the clicked position, the same index the adapter used to draw this cell.
                ResolveInfo launchable = launchableApps.get(arg2);
                ActivityInfo activity = launchable.activityInfo;
                PackageManager pm = getActivity().getPackageManager();
                // Starts the package's own launch intent rather than the matched activity, so an
                // app with several launcher activities opens its default one.
                Intent intent = pm.getLaunchIntentForPackage(activity.packageName);
                startActivityForResult(intent, 9800);
            }
        });
        // Focusing the grid at once lets D-pad navigation start inside it.
        appsGrid.requestFocus();
        return v;
    }

    /**
     * Reads the outer launchableApps field directly and keeps no copy, so its count and items
     * follow that field.
     */
    public class AppAdapter extends BaseAdapter {
        public Context c;
        public LayoutInflater inflater;

        public AppAdapter(Context c) {
            this.c = c;
            inflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return launchableApps.size();
        }

        public Object getItem(int position) {
            return launchableApps.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Only a null convertView is inflated. A recycled view keeps the layout it was built
            // with, which matches because the device kind is the same on every call.
            if (convertView == null) {
                if (HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi))
                    convertView = inflater.inflate(R.layout.apps_grid_item_tv, null);
                else if (isTablet)
                    convertView = inflater.inflate(R.layout.apps_grid_item, null);
                else
                    convertView = inflater.inflate(R.layout.apps_grid_item_mobile, null);
            }

            try
            {
                ImageView appLogo = (ImageView) convertView.findViewById(R.id.app_logo);
                TextView appName = (TextView) convertView.findViewById(R.id.app_name);
                // Icon and label are looked up by package name on each bind. A package removed
                // since the query throws, and the catch leaves the cell with its earlier contents.
                appLogo.setImageDrawable(c.getPackageManager().getApplicationIcon(launchableApps.get(position).activityInfo.packageName));
                appLogo.setContentDescription(launchableApps.get(position).activityInfo.packageName);
                appName.setText(c.getPackageManager().getApplicationLabel(launchableApps.get(position).activityInfo.applicationInfo));
            }
            catch (Exception e){
                e.printStackTrace();
            }


            return convertView;
        }
    }
}
