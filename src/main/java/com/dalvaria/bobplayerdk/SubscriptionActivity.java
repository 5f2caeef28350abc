/*
 * Shows a dialog that cannot be cancelled, listing the device key passed in the launching intent
 * under the "key" extra and the first address returned by DeviceMac.getMacAddresses; the dialog
 * layout is picked for TV, tablet or phone. onCreate also sets fullscreen and keep-screen-on. On
 * tablets it hides the system bars too, and installs a listener that hides them again two seconds
 * after either bar reappears. The MAC address, with its colons encoded, is also passed to
 * StalkerProtocol.macToSerial.
 */
package com.dalvaria.bobplayerdk;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.DeviceMac;
import app.ui.StalkerProtocol;
import app.util.LocaleHelper;

import com.playsupremetvapk.live.R;

public class SubscriptionActivity extends AppCompatActivity {
    public UiModeManager uiModeManager;
    public boolean isTablet;
    public DisplayMetrics metrics;
    /**
     * Stays empty when the MAC lookup throws, so the dialog then shows only its label.
     */
    public String macId="";
    public String deviceKey="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subscription);

        isTablet = this.getResources().getBoolean(R.bool.isTablet);

        metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d("SubscriptionAct", "onCreate: " + isTablet + " " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);

        // Kept as a field because the TV check further down needs it together with the screen
        // density.
        uiModeManager = (UiModeManager)getSystemService(Context.UI_MODE_SERVICE);


        // Only tablets get the full system-bar hiding; other devices get just the fullscreen and
        // keep-screen-on flags, and the listener below never re-hides bars for them.
        if(isTablet){

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            hideSystemUi(this);


        }else {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }


        try {

            // Either branch uses element 0 only; an empty array throws on that index, the
            // exception is caught below, and macId stays the empty string.
            String[] macAddress = DeviceMac.getMacAddresses(this);

            // colons of the MAC address are URL-encoded before it is handed on
            if(macAddress.length>1){

                StalkerProtocol.macToSerial(macAddress[0].replace(":","%3A"));
                macId = macAddress[0];

            }else {

                macId = macAddress[0];
                StalkerProtocol.macToSerial(macAddress[0].replace(":","%3A"));
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        // A missing "key" extra falls back to an empty string, so the dialog still shows the label
        // with nothing after it.
        deviceKey = getIntent().getExtras().getString("key","");

        try {

            // dialog showing the device key and MAC address
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setting Layout

            if(HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)){

                dialog.setContentView(R.layout.dialog_block_layout_tv);

            }else if(isTablet){

                dialog.setContentView(R.layout.dialog_block_layout);

            }else {

                dialog.setContentView(R.layout.dialog_block_layout_mobile);

            }


            TextView device_key = dialog.findViewById(R.id.device_key);
            device_key.setText(this.getResources().getString(R.string.device_key)+deviceKey);

            TextView macIs = dialog.findViewById(R.id.mac_idis);
            macIs.setText(this.getResources().getString(R.string.mac_id)+macId);

            try{
                // Replaces the default dialog window background with a transparent one, so only
                // the inflated layout is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }catch (Exception e){
                e.printStackTrace();
            }
            // Back presses and taps outside the dialog do not close it.
            dialog.setCancelable(false);

            dialog.show();
        }catch (Exception e){

            e.printStackTrace();
        }



        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {

                        // Fires when either the fullscreen bit or the hide-navigation bit has been
                        // cleared, for example when a bar is swiped into view; the re-hide is
                        // posted 2000 ms later and runs only on tablets.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {

                            Handler handler = new Handler();
                            handler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                            if(isTablet){
                                                //waiting 2 seconds before hiding again
                                                hideSystemUi(SubscriptionActivity.this);
                                            }

                                        }
                                    },
                                    2000);

                        }
                    }
                });

    }



    /**
     * Sets the fullscreen and hide-navigation flags, hides the framework action bar if the
     * activity has one, then sets the same flags again; it is static so any Activity can pass
     * itself in.
     */
    public static void hideSystemUi(Activity context) {
        context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        ActionBar actionBar = context.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The wrap happens before super, so every resource lookup in onCreate, including the
        // dialog labels, goes through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
}
