/*
 * Offers a choice between two live screen styles, stored in the private preference file
 * "LiveScreenPreferences" under "Livemainscreen". The lite box stores "Livescreenclassic" and the
 * general box stores "Livescreennormal". onCreateView picks a TV, tablet or mobile layout, wires
 * D-pad handling, then pre-checks the box that matches the stored value. Each box's click writes
 * its value and unchecks the other box, so the two act as a radio pair. Up presses on either box,
 * and left presses on the lite box, send focus back to the SettingActivity's settings list.
 */
package app.settings.fragment;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.SettingActivity;
import com.playsupremetvapk.live.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class ChangeLiveScreenFragment extends Fragment {

    /**
     * Set from R.bool.isTablet in onCreateView, and consulted only when the TV check fails.
     */
    public boolean isTablet;
    public DisplayMetrics displayMetrics;

    public ChangeLiveScreenFragment() {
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
        View view = null;
        // Inflation is inside this try, so if it throws, view stays null and null is returned.
        try {
            isTablet = getResources().getBoolean(R.bool.isTablet);
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
            // The TV check comes before the tablet flag, so a TV flagged as a tablet still gets
            // the TV layout.
            view = (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) ? inflater.inflate(R.layout.fragment_change_live_screen_tv, container, false) :
                    isTablet ? inflater.inflate(R.layout.fragment_change_live_screen, container, false) :
                            inflater.inflate(R.layout.fragment_change_live_screen_mobile, container, false);

            final CheckBox liteCB = view.findViewById(R.id.lite_checkbox);
            final CheckBox generalCB = view.findViewById(R.id.general_checkbox);

            // The lite box reacts to both left and up presses; each one only redirects focus and
            // returns false, so default key handling continues.
            liteCB.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });
            // The general box reacts only to up presses, so a left press on it is not intercepted
            // here.
            generalCB.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });
            SharedPreferences isset = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
            // When nothing is stored, the default is Livescreennormal, so the general box starts
            // checked.
            String isit = isset.getString("Livemainscreen", "Livescreennormal");
            Log.d("FragmentChangeLiveScree", "onCreateView: "+isit);
            // Any other stored string matches neither branch and leaves both boxes unchecked.
            if (isit.equals("Livescreenclassic")) {
                liteCB.setChecked(true);

            }
            if (isit.equals("Livescreennormal")) {
                generalCB.setChecked(true);

            }

            liteCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE).edit();
                    editor.putString("Livemainscreen", "Livescreenclassic");
                    // commit writes synchronously, so the value is saved before the other box is
                    // cleared.
                    editor.commit();

                    // For example, with general checked, clicking lite stores Livescreenclassic
                    // and leaves only lite checked.
                    if(generalCB.isChecked()) {
                        generalCB.setChecked(false);
                    }
                }
            });
            // Mirrors the lite handler, but stores Livescreennormal and clears liteCB instead.
            generalCB.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE).edit();
                    editor.putString("Livemainscreen", "Livescreennormal");
                    editor.commit();

                    if(liteCB.isChecked()) {
                        liteCB.setChecked(false);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;

    }
}
