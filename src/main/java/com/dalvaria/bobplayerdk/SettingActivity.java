package com.dalvaria.bobplayerdk;

import android.app.UiModeManager;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.playsupremetvapk.live.R;

import app.adapters.SettingGridAdapter;
import app.adapters.SettingGridMobileAdapter;
import app.adapters.SettingGridTvAdapter;
import app.settings.fragment.AutoBootUpFragment;
import app.settings.fragment.ChangeLanguageFragment;
import app.settings.fragment.ChangeLiveScreenFragment;
import app.settings.fragment.ContentStrategyFragment;
import app.settings.fragment.LiveTvTypeFragment;
import app.ui.AesDecryptTask;
import app.ui.AllSettingsFragment;
import app.ui.AppInfoFragment;
import app.ui.AppListFragment;
import app.ui.BackgroundConfigListener;
import app.ui.ClearCacheFragment;
import app.ui.ErrorLogListener2;
import app.ui.HideCatFragment;
import app.ui.LivePlayerOptionsFragment;
import app.ui.NetworkStatusFragment;
import app.ui.ParentalControlFragment;
import app.ui.PlayerSelectionFragment;
import app.util.LocaleHelper;

import java.util.Arrays;
import java.util.Vector;

public class SettingActivity extends AppCompatActivity {

    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    public RelativeLayout topLayout;
    public ListView settingsList;
    public Vector<String> settingItems = new Vector<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setContentView(R.layout.activity_setting);

        topLayout = findViewById(R.id.top_relative_layout);
        fetchBackgroundInfo();

        settingItems.addAll(Arrays.asList(getResources().getStringArray(R.array.setting_items)));
        settingsList = findViewById(R.id.settings_list);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            settingsList.setAdapter(new SettingGridTvAdapter(this, settingItems));
        } else if (isTablet) {
            settingsList.setAdapter(new SettingGridAdapter(this, settingItems));
        } else {
            settingsList.setAdapter(new SettingGridMobileAdapter(this, settingItems));
        }
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSetting(position);
            }
        });
        focusSettingsList();
    }

    public void showSetting(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new NetworkStatusFragment();
                break;
            case 1:
                fragment = new ParentalControlFragment();
                break;
            case 2:
                fragment = new HideCatFragment();
                break;
            case 3:
                fragment = new PlayerSelectionFragment();
                break;
            case 4:
                fragment = new LivePlayerOptionsFragment();
                break;
            case 5:
                fragment = new LiveTvTypeFragment();
                break;
            case 6:
                fragment = new ChangeLiveScreenFragment();
                break;
            case 7:
                fragment = new ContentStrategyFragment();
                break;
            case 8:
                fragment = new ChangeLanguageFragment();
                break;
            case 9:
                fragment = new AutoBootUpFragment();
                break;
            case 10:
                fragment = new ClearCacheFragment();
                break;
            case 11:
                fragment = new AppListFragment();
                break;
            case 12:
                fragment = new AllSettingsFragment();
                break;
            default:
                fragment = new AppInfoFragment();
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings_container, fragment, null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    public void focusSettingsList() {
        try {
            settingsList.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void fetchBackgroundInfo() {
        try {
            // the background info endpoint is stored encrypted
            StringRequest request = new StringRequest(Request.Method.GET,
                    AesDecryptTask.decrypt("JxszghSZ8jBp8rydLbkzb8960Q4q3i8T11FahaWl-cwirVq5O-1LkbDElVsdyOzo6Jpj02NJMMtg-eLsAcTugg==",
                            "REPLACE_WITH_KEY".getBytes()), new BackgroundConfigListener(this), new ErrorLogListener2(this));
            RequestQueue requestQueue = Volley.newRequestQueue(SettingActivity.this);
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
}
