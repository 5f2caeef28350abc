/*
 * A fragment that shows whether the device has a connected network and whether it uses Wi-Fi or
 * Ethernet. It picks a TV, tablet or phone layout when inflated. onCreateView binds the views,
 * runs updateNetworkStatus once, and wires two buttons. The check button repeats the status check
 * after a 2 second wait behind a progress bar. The open button launches the system Wi-Fi settings.
 * D-pad keys on the buttons hand focus back to the settings list of the hosting SettingActivity.
 * The views must be bound before updateNetworkStatus runs, because it writes straight into them.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.SettingActivity;
import com.playsupremetvapk.live.R;

public class NetworkStatusFragment extends Fragment {

    /**
     * Set by each updateNetworkStatus call to whether any network reported CONNECTED.
     */
    public boolean connected = false;
    /**
     * Changed only when the active network is Wi-Fi or Ethernet. Otherwise it keeps the label from
     * the previous check, or stays empty.
     */
    public String networkType = "";
    public String statusMessage = "";

    /**
     * Filled in onCreateView, where its densityDpi feeds the TV-device test.
     */
    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    /**
     * The views and buttons below are assigned in onCreateView and used by updateNetworkStatus and
     * the click handlers.
     */
    public TextView statusText;
    public TextView typeText;
    public ImageView iconView;
    public ProgressBar progressBar;
    public Button checkButton;
    public Button openButton;

    public NetworkStatusFragment() {
    }



    /**
     * Runs two separate checks. The active network's type picks the label and icon, while a scan
     * of all networks decides connected. The two can disagree: a mobile-data connection sets
     * connected to true but leaves the type label and icon unchanged.
     */
    public final void updateNetworkStatus(){

        try{
            // getActivity() is null when the fragment is detached, and the outer catch then
            // absorbs the resulting exception.
            ConnectivityManager conMan = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            // Only TYPE_WIFI and TYPE_ETHERNET change the label and icon. Any other type leaves
            // them as they were.
            if(netInfo != null ){if(netInfo.getType() == ConnectivityManager.TYPE_WIFI){
                networkType = getResources().getString(R.string.wifi);
                iconView.setBackgroundResource(R.drawable.wifi_net);
            }
                if(netInfo.getType() == ConnectivityManager.TYPE_ETHERNET){
                    networkType = getResources().getString(R.string.ethernet_wire);
                    iconView.setBackgroundResource(R.drawable.ethernet_net);
                }
            }

            Context context = getActivity();
            boolean connect = false;
            // This inner try keeps a failed scan from skipping the text update. connect stays
            // false, so "not connected" is shown.
            try {
                ConnectivityManager connec =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connec != null ) {
                    NetworkInfo[] networkInfo = connec.getAllNetworkInfo();
                    if (networkInfo != null) {
                        for (int i = 0; i < networkInfo.length; i++) {
                            // The loop stops at the first CONNECTED entry, since one is enough.
                            if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                                connect = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            connected = connect;

            if(connected){
                statusMessage = getResources().getString(R.string.connected);
            }else{
                statusMessage = getResources().getString(R.string.not_connected);
            }

            // Both labels are written at the end, after both checks have finished.
            statusText.setText(statusMessage);
            typeText.setText(networkType);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Read from a boolean resource, so the value comes from the resource set chosen for the
        // device configuration.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager)getActivity().getSystemService(Context.UI_MODE_SERVICE);
        int layout = 0;
        // The TV test comes first, so a TV device gets the TV layout even if isTablet is true.
        if (HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)) {
            layout = R.layout.fragment_fragment_wifi_tv;
        } else {
            if(isTablet) {
                layout = R.layout.fragment_fragment_wifi;
            } else {
                layout = R.layout.fragment_fragment_wifi_mobile;
            }
        }
        View view = inflater.inflate(layout, container, false);

        statusText = (TextView) view.findViewById(R.id.net_status);
        typeText = (TextView) view.findViewById(R.id.net_type);
        iconView = (ImageView) view.findViewById(R.id.net_iv);
        progressBar = (ProgressBar) view.findViewById(R.id.main_progress);

        checkButton = (Button)view.findViewById(R.id.check_network_btn);
        openButton = (Button)view.findViewById(R.id.open_network_btn);

        // On the check button, both D-pad left and up move focus back to the settings list.
        // Returning false leaves the key event to be handled further.
        checkButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    ((SettingActivity)getActivity()).focusSettingsList();

                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    ((SettingActivity)getActivity()).focusSettingsList();

                }
                return false;
            }


        });
        // The open button sends only D-pad left back to the settings list.
        openButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    ((SettingActivity)getActivity()).focusSettingsList();

                }
                return false;
            }
        });


        // The first check runs here, after every view it writes to has been found.
        updateNetworkStatus();
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{

                    // The results are hidden and the progress bar shown while the delayed recheck
                    // is pending.
                    statusText.setVisibility(View.INVISIBLE);
                    typeText.setVisibility(View.INVISIBLE);
                    iconView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);

                    final Handler handler = new Handler();
                    // The recheck runs 2000 ms later on the thread that created this Handler, then
                    // restores the result views and hides the progress bar.
                    handler.postDelayed(new Runnable() { //Delay before checking network
                        @Override
                        public void run() {
                            try {
                                updateNetworkStatus();
                                statusText.setVisibility(View.VISIBLE);
                                typeText.setVisibility(View.VISIBLE);
                                iconView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2000);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent setnet = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // Started from the fragment with request code 0. The try catches a failure to
                    // launch the settings screen.
                    startActivityForResult(setnet, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        return view;
    }

}
