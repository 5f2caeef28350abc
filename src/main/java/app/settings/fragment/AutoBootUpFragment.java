/*
 * Shows a two-option auto-boot setting and stores the choice in the private preference file
 * "setautobootoption" under "currentbootornot", as "setyes" or "setno". onCreateView picks a TV,
 * tablet or mobile layout and pre-checks the box that matches the stored value. It then wires both
 * boxes so that a click writes its value and unchecks the other box, which makes them act like a
 * radio pair. A left D-pad press on either box hands focus back to the hosting SettingActivity's
 * settings list.
 */
package app.settings.fragment;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.SettingActivity;
import com.playsupremetvapk.live.R;

public class AutoBootUpFragment extends Fragment {

    /**
     * Read from the R.bool.isTablet resource in onCreateView, and consulted there only when the TV
     * check fails.
     */
    public boolean isTablet;
    public DisplayMetrics displayMetrics;

    public AutoBootUpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Filled with the default display's metrics so that its densityDpi can feed the TV check
        // below.
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // The TV check is tested first, so a device that is both a TV and flagged as a tablet gets
        // the TV layout; the tablet layout comes next, and the mobile layout is the fallback.
        View view = (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) ? inflater.inflate(R.layout.fragment_auto_boot_up_tv, container, false) : isTablet ? inflater.inflate(R.layout.fragment_auto_boot_up, container, false) : inflater.inflate(R.layout.fragment_auto_boot_up_mobile, container, false);

        // Inflation happens before this try, so a failure there propagates; a failure while wiring
        // the boxes is logged and the inflated view is still returned.
        try {
            final CheckBox p1checkBox = view.findViewById(R.id.p1_checkbox);
            final CheckBox p2checkBox = view.findViewById(R.id.p2_checkbox);

            SharedPreferences isset = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
            // Defaults to an empty string, which matches neither branch below, so with nothing
            // stored both boxes start unchecked.
            String isit = isset.getString("currentbootornot", "");

            if (isit.equals("setyes")) {
                p1checkBox.setChecked(true);
            }

            if (isit.equals("setno")) {
                p2checkBox.setChecked(true);
            }

            // Returning false leaves the key event unconsumed, so the box's default handling still
            // runs after focus is sent to the settings list; the cast needs the host to be a
            // SettingActivity.
            p1checkBox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });

            p2checkBox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });

            p1checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so the choice is stored before the other box is
                    // cleared.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE).edit();
                    editor.putString("currentbootornot", "setyes");
                    editor.commit();

                    // For example, with p2 checked, clicking p1 stores setyes and leaves only p1
                    // checked.
                    if (p2checkBox.isChecked()) {
                        p2checkBox.setChecked(false);
                    }
                }
            });

            p2checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the p1 handler, but stores setno and clears p1 instead.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE).edit();
                    editor.putString("currentbootornot", "setno");
                    editor.commit();

                    if (p1checkBox.isChecked()) {
                        p1checkBox.setChecked(false);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
