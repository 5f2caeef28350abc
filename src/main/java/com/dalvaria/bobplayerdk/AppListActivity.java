/*
 * Hosts an AppListFragment inside one of three grid layouts (TV, tablet or mobile), chosen from
 * the display density and the UI mode. Window flags come from the isTablet resource. HomeActivity
 * supplies both the TV check and the system-UI hiding, and the hiding is reapplied whenever a
 * launched activity returns a result. LocaleHelper.wrap is applied to the base context before any
 * resource is loaded.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.LocaleHelper;
import app.ui.AppListFragment;

import com.playsupremetvapk.live.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class AppListActivity extends AppCompatActivity
{
    public boolean isTablet = false;
    public DisplayMetrics displayMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Read from a boolean resource, so the value comes from the resource qualifiers matched
         // on this device rather than being computed here.
         isTablet = getResources().getBoolean(R.bool.isTablet);
        if(isTablet){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if(actionBar!=null)
                actionBar.hide();
            HomeActivity.hideSystemUi(this);
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Metrics come from the default display, and densityDpi feeds HomeActivity.isTvDevice
        // below.
        displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Log.d("AppListActivity", "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "
                +displayMetrics.widthPixels+" "+displayMetrics.heightPixels);



        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // TV is tested before tablet, so a device matching both gets the TV layout; the fallback
        // is the mobile layout.
        if (HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
            setContentView(R.layout.apps_grid_tv);
        else if(isTablet)
            setContentView(R.layout.apps_grid);
        else
            setContentView(R.layout.apps_mobile_grid);
        TextView myApplistTextView= findViewById(R.id.myapps1);
        // The view with id myapps1 must exist in all three layouts, or setTypeface is called on
        // null and onCreate throws.
        myApplistTextView.setTypeface(Typeface.createFromAsset(getAssets(), "santor.otf"));
        AppListFragment appsFragment = new AppListFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added with a null tag into apps_container, which therefore must exist in every layout
        // chosen above.
        transaction.add(R.id.apps_container, appsFragment,null);
        // fade transition
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN)==0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 2000);
                }
            }
        });

    }

    @Override
    public void attachBaseContext(Context newBase) {

        // This runs before onCreate, so every resource lookup in this activity goes through the
        // wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reapplies HomeActivity.hideSystemUi after every result, on phones as well as tablets,
        // though onCreate only calls it for tablets.
        HomeActivity.hideSystemUi(this);
    }
}
