/*
 * Lists selectable interface languages and saves the chosen language's code in the private
 * preference file "stblanguagepref" under "stblanguageis". onCreateView fills the languages
 * vector, picks a TV, tablet or mobile layout with a matching row layout for the CategoryAdapter,
 * and binds that adapter to the list. Selecting a row saves the code, shows a restart hint,
 * applies the locale through LocaleHelper and recreates the host activity. A left D-pad press on
 * the list returns focus to the SettingActivity's settings list.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.adapters.CategoryAdapter;
import app.model.KeyValue;
import app.util.LocaleHelper;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.dalvaria.bobplayerdk.SettingActivity;
import com.playsupremetvapk.live.R;

import java.util.Vector;

/**
 * A simple {@link Fragment} subclass.
 */
public class ChangeLanguageFragment extends Fragment {

    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    /**
     * Built in onCreateView over the languages vector, so the row position seen by the click
     * listener indexes that same vector.
     */
    public CategoryAdapter adapter;
    /**
     * Holds label and code pairs, and is rebuilt by loadLanguages each time the view is created.
     */
    public Vector<KeyValue> languages = new Vector<>();

    public ChangeLanguageFragment() {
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
    public void onResume() {
        super.onResume();
    }

    public final void loadLanguages(){
        // Clearing first stops repeated onCreateView calls from appending duplicates, so after
        // this call the vector holds exactly three pairs.
        this.languages.clear();
        this.languages.add(new KeyValue("English", "en"));
        this.languages.add(new KeyValue("Arabic", "ar"));
        this.languages.add(new KeyValue("Germany", "de"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null if anything inside the try throws before inflation finishes, and in that case
        // null is returned.
        View view = null;
        try {
            loadLanguages();

            isTablet = getResources().getBoolean(R.bool.isTablet);
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
            view = (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) ? inflater.inflate(R.layout.fragment_change_language_tv, container, false) :
                    isTablet ? inflater.inflate(R.layout.fragment_change_language, container, false) :
                            inflater.inflate(R.layout.fragment_change_language_mobile, container, false);

            ListView lang_list = view.findViewById(R.id.language_list);

            // The row layout follows the same order as the fragment layout (TV, then tablet, then
            // mobile), so both match the same device class.
            adapter = (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) ? new CategoryAdapter(getActivity(), R.layout.multi_language_tv, languages) :
                    isTablet ? new CategoryAdapter(getActivity(), R.layout.multi_language_box, languages) :
                            new CategoryAdapter(getActivity(), R.layout.multi_language_mobile, languages);

            lang_list.setAdapter(adapter);

            lang_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("stblanguagepref", Context.MODE_PRIVATE).edit();
                        // position indexes the vector directly; for example, the second row stores
                        // "ar".
                        editor.putString("stblanguageis", languages.get(position).value);
                        // commit is synchronous, so the code is saved before the locale call and
                        // the recreate below.
                        editor.commit();

                        Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes_recommended), Toast.LENGTH_SHORT).show();
                        LocaleHelper.setLocale(getActivity(), languages.get(position).value).getResources();
                        // Recreating the activity rebuilds its views and resources after the
                        // locale call; the surrounding try logs any failure instead of letting it
                        // escape the click.
                        getActivity().recreate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            lang_list.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity)getActivity()).focusSettingsList();
                    }
                    // Returning false leaves the key unconsumed, so the list's own key handling
                    // still runs.
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
