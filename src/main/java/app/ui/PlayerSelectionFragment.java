/*
 * Settings fragment with three player checkboxes backed by the "appplayer" string in the
 * "playerPreferences" shared preferences. It picks a TV, tablet or phone layout, checks the box
 * matching the stored value, and on each box click stores that box's value and unchecks the other
 * two. The three boxes are local finals captured by the listeners, so they are wired to one
 * another inside onCreateView.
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

public class PlayerSelectionFragment extends Fragment {

    public boolean isTablet;
    public DisplayMetrics metrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState
    ) {

        isTablet = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        View inflate;
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // The TV check comes first, so a TV device gets the TV layout even when the isTablet
        // resource is true.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
             inflate = inflater.inflate(R.layout.fragment_video_player_tv, container, false);
        } else if (isTablet) {
            inflate = inflater.inflate(R.layout.fragment_video_player, container, false);
        } else {
            inflate = inflater.inflate(R.layout.fragment_video_player_mobile, container, false);
        }
        try {
            // Declared final so the anonymous click listeners below can reach each other's boxes.
            final CheckBox androidPlayerCheckBox = inflate.findViewById(R.id.android_player_checkbox);
            final CheckBox exoPlayerCheckBox = inflate.findViewById(R.id.exo_player_checkbox);
            final CheckBox vlcPlayerCheckBox = inflate.findViewById(R.id.vlc_player_checkbox);

            SharedPreferences preferences = getActivity()
                    .getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);

            // When the key is absent, "vodexoplayer" is used, so the exo box starts checked.
            String selectedPlayer = preferences.getString("appplayer", "vodexoplayer");

            // vodijkplayer checks the android box, vodexoplayer the exo box, vodvlcplayer the vlc
            // box; any other stored value leaves all three unchecked.
            if (selectedPlayer.equals("vodijkplayer")){
                androidPlayerCheckBox.setChecked(true);
            }

            if (selectedPlayer.equals("vodexoplayer")){
                exoPlayerCheckBox.setChecked(true);
            }

            if (selectedPlayer.equals("vodvlcplayer")){
                vlcPlayerCheckBox.setChecked(true);
            }

            // Of the three boxes, only the android box has a key listener; a left D-pad press
            // there sends focus to the SettingActivity's settings list, and returning false leaves
            // the key to default handling.
            androidPlayerCheckBox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN){
                        ((SettingActivity)getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });

            // A CheckBox has already toggled itself when onClick runs; this handler stores the
            // choice and then unchecks the other two boxes.
            androidPlayerCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getActivity() is resolved at click time rather than captured when the view
                    // is built.
                    SharedPreferences preferences =getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.putString("appplayer", "vodijkplayer");
                    // commit() writes synchronously, so the choice is on disk before the other
                    // boxes are cleared.
                    editor.commit();
                    if (exoPlayerCheckBox.isChecked()){
                        exoPlayerCheckBox.setChecked(false);
                    }

                    if (vlcPlayerCheckBox.isChecked()){
                        vlcPlayerCheckBox.setChecked(false);
                    }

                }
            });

            // Same pattern as the android box, storing "vodexoplayer" and clearing the vlc and
            // android boxes.
            exoPlayerCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences preferences =getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.putString("appplayer", "vodexoplayer");
                    editor.commit();
                    if (vlcPlayerCheckBox.isChecked()){
                        vlcPlayerCheckBox.setChecked(false);
                    }

                    if (androidPlayerCheckBox.isChecked()){
                        androidPlayerCheckBox.setChecked(false);
                    }

                }
            });

            // Same pattern, storing "vodvlcplayer" and clearing the android and exo boxes.
            vlcPlayerCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences preferences =getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.putString("appplayer", "vodvlcplayer");
                    editor.commit();
                    if (androidPlayerCheckBox.isChecked()){
                        androidPlayerCheckBox.setChecked(false);
                    }
                    if (exoPlayerCheckBox.isChecked()){
                        exoPlayerCheckBox.setChecked(false);
                    }
                }
            });
        }catch (Exception e){
            // A missing checkbox id gives null and throws above; the error is printed and the view
            // is returned with the rest of the wiring skipped.
            e.printStackTrace();
        }
        return inflate;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
