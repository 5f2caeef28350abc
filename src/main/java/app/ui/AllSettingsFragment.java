/*
 * Shows a settings page whose layout is chosen by device type and whose one button opens the
 * system settings screen. onCreateView picks the layout by checking for a TV first, then the
 * tablet resource flag, and falls back to the phone layout. It then wires the button's click and
 * key handling. Pressing left on the button hands focus back to the hosting activity's settings
 * list, so the host has to be a SettingActivity.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.SettingActivity;
import com.playsupremetvapk.live.R;

public class AllSettingsFragment extends Fragment {

    /**
     * Read from a resource flag on each onCreateView, so it follows the current configuration.
     */
    public boolean isTablet;
    public DisplayMetrics metrics;

    public AllSettingsFragment() {
        // Required empty public constructor
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString( "param1" );
            String mParam2 = getArguments().getString( "param2" );
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment


        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Filled from the default display so that its densityDpi can feed the TV check below.
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        View v;
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // Order matters here: the TV layout wins even when the tablet flag is also set.
        if (HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {
            v =  inflater.inflate(R.layout.fragment_all_settings_tv, container, false);
        } else if (isTablet) {
            v = inflater.inflate(R.layout.fragment_all_settings, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_all_settings_mobile, container, false);
        }



        Button openAllSettingsBtn = (Button) v.findViewById(R.id.open_all_settings_btn);
        openAllSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the device's general settings screen through its action string.
                Intent intentSetting = new Intent("android.settings.SETTINGS");
                startActivityForResult(intentSetting, 0);
            }
        });
        openAllSettingsBtn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down half of a left press moves focus, so one press gives one move.
                // The cast throws if the host is some other activity.
                if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((SettingActivity) getActivity()).focusSettingsList();
                }
                // Returning false lets the default focus handling run as well.
                return false;
            }
        });

        return v;
    }




}
