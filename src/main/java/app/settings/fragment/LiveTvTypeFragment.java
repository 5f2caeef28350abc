/*
 * Chooses between two live TV presentation types, stored in the private preference file
 * "ltt_pref_file" under "ltt_key". The p1 box stores "ltt_set_normal" and the p2 box stores
 * "ltt_set_modern". onCreateView picks a TV, tablet or mobile layout and pre-checks the box that
 * matches the stored value. It wires the boxes so that a click shows a restart notice, saves its
 * value and unchecks the other box. Left D-pad presses on either box return focus to the hosting
 * SettingActivity's settings list.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.SettingActivity;
import com.playsupremetvapk.live.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class LiveTvTypeFragment extends Fragment {

    /**
     * Taken from R.bool.isTablet each time the view is created.
     */
    public boolean isTablet;
    public DisplayMetrics displayMetrics;

    public LiveTvTypeFragment() {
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
        // Only densityDpi from these metrics is used, and only as input to the TV check.
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // The TV check runs first, then the tablet flag, with the mobile layout as the fallback.
        View view = (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) ? inflater.inflate(R.layout.fragment_live_tv_type_tv, container, false)
                : isTablet ? inflater.inflate(R.layout.fragment_live_tv_type, container, false) : inflater.inflate(R.layout.fragment_live_tv_typ_mobile, container, false);

        // Inflation is outside this try, so its failures propagate; errors while wiring the boxes
        // are logged and the inflated view is still returned.
        try {
            final CheckBox p1checkBox = view.findViewById(R.id.p1_checkbox);
            final CheckBox p2checkBox = view.findViewById(R.id.p2_checkbox);

            SharedPreferences isset = getActivity().getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE);
            // Defaults to ltt_set_normal, so with nothing stored p1 starts checked; any value
            // other than the two known ones checks neither box.
            String isit = isset.getString("ltt_key", "ltt_set_normal");

            if (isit.equals("ltt_set_normal")) {
                p1checkBox.setChecked(true);
            }

            if (isit.equals("ltt_set_modern")) {
                p2checkBox.setChecked(true);
            }

            // Returning false keeps the box's default key handling after focus moves to the
            // settings list; the cast needs the host to be a SettingActivity.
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
                    // The restart notice is shown before the save; because commit is synchronous,
                    // the value is stored by the time this handler returns.
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes), Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE).edit();
                    editor.putString("ltt_key", "ltt_set_normal");
                    editor.commit();
                    // For example, with p2 checked, clicking p1 stores ltt_set_normal and leaves
                    // only p1 checked.
                    if (p2checkBox.isChecked()) {
                        p2checkBox.setChecked(false);
                    }
                }
            });

            p2checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the p1 handler, but stores ltt_set_modern and clears p1 instead.
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes), Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE).edit();
                    editor.putString("ltt_key", "ltt_set_modern");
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
