/*
 * Settings page where three checkboxes pick the live-TV player as a single choice stored under
 * "liveappplayer1" in "liveplayerPreferences1". On creation the stored value checks the matching
 * box, and "liveexoplayer1" is assumed when nothing is stored, so a fresh install or a cleared
 * cache shows exoPlayerCheckbox checked. Each click writes its own value and unchecks the other
 * two boxes. The layout is picked for TV first, then tablet, then mobile.
 */
package app.ui;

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

public class LivePlayerOptionsFragment extends Fragment {

    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    public LivePlayerOptionsFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        final UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        final boolean mIsTV = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);

        if(mIsTV)
            v = inflater.inflate(R.layout.fragment_live_player_options_tv, container, false);
        else if(isTablet)
            v = inflater.inflate(R.layout.fragment_live_player_options, container, false);
        else
            v = inflater.inflate(R.layout.fragment_live_player_options_mobile, container, false);


        // A layout lacking one of the checkbox ids gives null here. The exception is caught and
        // printed, and listeners after the failing line are not attached.
        try
        {
            final CheckBox androidPlayerCheckbox = (CheckBox) v.findViewById(R.id.android_player_checkbox);
            final CheckBox exoPlayerCheckbox = (CheckBox) v.findViewById(R.id.exo_player_checkbox);
            final CheckBox vlcPlayerCheckbox = (CheckBox) v.findViewById(R.id.vlc_player_checkbox);

            SharedPreferences playerfilePreferences1 = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);

            // Any stored string other than the three known values leaves all boxes unchecked.
            String current_player=playerfilePreferences1.getString("liveappplayer1", "liveexoplayer1");
            if(current_player.equals("liveandroidplayer1")) {
                androidPlayerCheckbox.setChecked(true);
            }
            if(current_player.equals("liveexoplayer1")) {
                exoPlayerCheckbox.setChecked(true);
            }
            if(current_player.equals("livevlcplayer1")) {
                vlcPlayerCheckbox.setChecked(true);
            }
            // Only this first checkbox sends D-pad left back to the settings list, and the cast
            // relies on the host being SettingActivity. Returning false leaves the key unconsumed
            // for normal focus handling.
            androidPlayerCheckbox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // Acting only on ACTION_DOWN keeps the key-up of the same press from
                            // calling focusSettingsList a second time.
                            if (event.getAction() == KeyEvent.ACTION_DOWN)
                                ((SettingActivity) getActivity()).focusSettingsList();
                            break;
                    }
                    return false;
                }
            });

            androidPlayerCheckbox.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                SharedPreferences player = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=player.edit();
                editor.putString("liveappplayer1", "liveandroidplayer1");
                // commit writes synchronously, so the choice is on disk before the click returns.
                // For example, clicking this box while the exo box is ticked stores
                // "liveandroidplayer1" and clears the exo tick.
                editor.commit();

                // The isChecked guards skip boxes already clear; the other two handlers mirror
                // this with their own values.
                if(exoPlayerCheckbox.isChecked())
                    exoPlayerCheckbox.setChecked(false);

                if(vlcPlayerCheckbox.isChecked())
                    vlcPlayerCheckbox.setChecked(false);

            }});

            exoPlayerCheckbox.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                SharedPreferences player = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=player.edit();
                editor.putString("liveappplayer1", "liveexoplayer1");
                editor.commit();

                if(vlcPlayerCheckbox.isChecked())
                    vlcPlayerCheckbox.setChecked(false);

                if(androidPlayerCheckbox.isChecked())
                    androidPlayerCheckbox.setChecked(false);
            }});

            vlcPlayerCheckbox.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                SharedPreferences player = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=player.edit();
                editor.putString("liveappplayer1", "livevlcplayer1");
                editor.commit();

                if(androidPlayerCheckbox.isChecked())
                    androidPlayerCheckbox.setChecked(false);

                if(exoPlayerCheckbox.isChecked())
                    exoPlayerCheckbox.setChecked(false);
            }});

        }
        catch(Exception err){
            err.printStackTrace();
        }


        return v;

    }
}
