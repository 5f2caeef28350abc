package com.dalvaria.bobplayerdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;
import com.renvavo.ibo4k.Config.mConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import app.ui.AppConfig2;
import app.ui.AppListFragment;

/** The settings screen Home opens from menu 4: each entry of its list as the user picks it. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Locale defaultLocale = Locale.getDefault();
    private final String[] urls = {mConfig.mApiUrl, AppConfig2.dashUrl, AppConfig2.updateCheckUrl, AppConfig2.appInfoUrl};
    private ActivityController<SettingActivity> controller;

    @After
    public void reset() {
        Locale.setDefault(defaultLocale);
        AppConfig2.pinCode = "0000";
        AppConfig2.customHeader = "";
        mConfig.mApiUrl = urls[0];
        AppConfig2.dashUrl = urls[1];
        AppConfig2.updateCheckUrl = urls[2];
        AppConfig2.appInfoUrl = urls[3];
        System.clearProperty("panel.key");
    }

    /** Opens Home, after its first run, against a local panel. */
    private HomeActivity home(TestServer panel) {
        mConfig.mApiUrl = panel.url() + "/api";
        AppConfig2.dashUrl = panel.url() + "/dash";
        AppConfig2.updateCheckUrl = panel.url() + "/update/updaterequest/";
        AppConfig2.appInfoUrl = panel.url() + "/appInfo/getappinfo";
        prefs("home_prefs_1111").edit().putString("home_pref_1111", "good").commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private SettingActivity settings() {
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        return controller.get();
    }

    /** Picks entry {@code position} of the settings list and returns the view of the fragment it shows. */
    private View pick(SettingActivity settings, int position) {
        ListView list = settings.findViewById(R.id.settings_list);
        assertEquals(14, list.getAdapter().getCount());
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return settings.getSupportFragmentManager().findFragmentById(R.id.settings_container).getView();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeMenuFourOpensTheSettingsScreen() throws Exception {
        try (TestServer panel = new TestServer()) {
            HomeActivity home = home(panel);

            home.itemSelectListener.onItemClick(null, 4, null);

            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(7777, started.requestCode);
        }
    }

    @Test
    public void languageIsStoredAndTheScreenComesBackInIt() {
        SettingActivity settings = settings();
        View view = pick(settings, 8);
        ListView languages = view.findViewById(R.id.language_list);
        assertEquals("Arabic", ((TextView) languages.getChildAt(1).findViewById(R.id.label)).getText().toString());

        shadowOf(languages).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ar", prefs("stblanguagepref").getString("stblanguageis", null));
        assertEquals(app.getString(R.string.please_restart_your_app_to_apply_changes_recommended), ShadowToast.getTextOfLatestToast());
        SettingActivity recreated = controller.get();
        assertEquals("ar", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        ListView list = recreated.findViewById(R.id.settings_list);
        assertEquals("اللغة", text(list.getChildAt(8), R.id.textViewsetting));

        shadowOf((ListView) pick(recreated, 8).findViewById(R.id.language_list)).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("de", prefs("stblanguagepref").getString("stblanguageis", null));
        list = controller.get().findViewById(R.id.settings_list);
        assertEquals("Sprache", text(list.getChildAt(8), R.id.textViewsetting));
    }

    @Test
    public void vodPlayerChoiceIsStoredAndTheOthersUnticked() {
        View view = pick(settings(), 3);
        CheckBox exo = view.findViewById(R.id.exo_player_checkbox);
        CheckBox vlc = view.findViewById(R.id.vlc_player_checkbox);
        assertTrue(exo.isChecked());

        vlc.performClick();

        assertEquals("vodvlcplayer", prefs("playerPreferences").getString("appplayer", null));
        assertFalse(exo.isChecked());
    }

    @Test
    public void livePlayerChoiceIsStoredAndTheOthersUnticked() {
        View view = pick(settings(), 4);
        CheckBox android = view.findViewById(R.id.android_player_checkbox);
        CheckBox exo = view.findViewById(R.id.exo_player_checkbox);
        assertTrue(exo.isChecked());

        android.performClick();

        assertEquals("liveandroidplayer1", prefs("liveplayerPreferences1").getString("liveappplayer1", null));
        assertFalse(exo.isChecked());
    }

    @Test
    public void liveScreenChoiceIsStored() {
        View view = pick(settings(), 6);
        CheckBox classic = view.findViewById(R.id.lite_checkbox);
        CheckBox normal = view.findViewById(R.id.general_checkbox);
        assertTrue(normal.isChecked());

        classic.performClick();

        assertEquals("Livescreenclassic", prefs("LiveScreenPreferences").getString("Livemainscreen", null));
        assertFalse(normal.isChecked());
    }

    @Test
    public void liveTvTypeChoiceIsStored() {
        prefs("ltt_pref_file").edit().putString("ltt_key", "ltt_set_normal").commit();
        View view = pick(settings(), 5);
        CheckBox normal = view.findViewById(R.id.p1_checkbox);
        CheckBox modern = view.findViewById(R.id.p2_checkbox);
        assertTrue(normal.isChecked());

        modern.performClick();

        assertEquals("ltt_set_modern", prefs("ltt_pref_file").getString("ltt_key", null));
        assertFalse(normal.isChecked());
        assertEquals(app.getString(R.string.please_restart_your_app_to_apply_changes), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contentStrategyChoiceIsStored() {
        prefs("sortContentPreferences").edit().putString("contenttype", "loadallinone").commit();
        View view = pick(settings(), 7);
        CheckBox runtime = view.findViewById(R.id.p1_checkbox);
        CheckBox allInOne = view.findViewById(R.id.p2_checkbox);
        assertTrue(allInOne.isChecked());

        runtime.performClick();

        assertEquals("loadonruntime", prefs("sortContentPreferences").getString("contenttype", null));
        assertFalse(allInOne.isChecked());
    }

    @Test
    public void autoBootFlagIsStored() {
        prefs("setautobootoption").edit().putString("currentbootornot", "setno").commit();
        View view = pick(settings(), 9);
        CheckBox yes = view.findViewById(R.id.p1_checkbox);
        CheckBox no = view.findViewById(R.id.p2_checkbox);
        assertTrue(no.isChecked());

        yes.performClick();

        assertEquals("setyes", prefs("setautobootoption").getString("currentbootornot", null));
        assertFalse(no.isChecked());
    }

    @Test
    public void parentalPinChangesWhenTheOldOneMatches() {
        View view = pick(settings(), 1);
        ((EditText) view.findViewById(R.id.parent_pass_et)).setText("0000");
        ((EditText) view.findViewById(R.id.new_pass_et)).setText("4321");

        view.findViewById(R.id.req_send_button).performClick();

        assertEquals("4321", prefs("Preferences").getString("portalpass", null));
        assertEquals("4321", AppConfig2.pinCode);
        assertEquals(app.getString(R.string.password_updated_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parentalPinStaysWhenTheOldOneIsWrong() {
        View view = pick(settings(), 1);
        ((EditText) view.findViewById(R.id.parent_pass_et)).setText("1111");
        ((EditText) view.findViewById(R.id.new_pass_et)).setText("4321");

        view.findViewById(R.id.req_send_button).performClick();

        assertNull(prefs("Preferences").getString("portalpass", null));
        assertEquals("0000", AppConfig2.pinCode);
        assertEquals(app.getString(R.string.enter_correct_parent_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parentalPinFieldsTakeFourDigits() {
        View view = pick(settings(), 1);
        EditText oldPin = view.findViewById(R.id.parent_pass_et);
        EditText newPin = view.findViewById(R.id.new_pass_et);
        oldPin.setText("000012");
        newPin.setText("123456");

        assertEquals("0000", oldPin.getText().toString());
        assertEquals("1234", newPin.getText().toString());
    }

    @Test
    public void clearCacheDropsSettingsDatabasesAndFiles() throws Exception {
        prefs("playerPreferences").edit().putString("appplayer", "vodvlcplayer").commit();
        prefs("stblanguagepref").edit().putString("stblanguageis", "de").commit();
        app.openOrCreateDatabase("LiveTvCatDB11", Context.MODE_PRIVATE, null).close();
        File cached = new File(app.getCacheDir(), "image1.jpg");
        assertTrue(cached.createNewFile());
        View view = pick(settings(), 10);

        view.findViewById(R.id.clear_cache_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(prefs("playerPreferences").getAll().isEmpty());
        assertTrue(prefs("stblanguagepref").getAll().isEmpty());
        assertFalse(app.getDatabasePath("LiveTvCatDB11").exists());
        assertFalse(cached.exists());
        assertEquals(controller.get().getString(R.string.all_data_refreshed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheStillReportsWhenAnotherEntryIsPickedMeanwhile() {
        SettingActivity settings = settings();
        View view = pick(settings, 10);

        view.findViewById(R.id.clear_cache_btn).performClick();
        pick(settings, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(settings.getString(R.string.all_data_refreshed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkStatusShowsTheConnectionAndOpensWifiSettings() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SettingActivity settings = settings();
        View view = pick(settings, 0);

        assertEquals(app.getString(R.string.connected), text(view, R.id.net_status));
        assertEquals(app.getString(R.string.wifi), text(view, R.id.net_type));

        view.findViewById(R.id.open_network_btn).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void networkCheckShowsTheLostConnection() {
        View view = pick(settings(), 0);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }

        view.findViewById(R.id.check_network_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(app.getString(R.string.not_connected), text(view, R.id.net_status));
        assertEquals(View.VISIBLE, view.findViewById(R.id.net_status).getVisibility());
    }

    @Test
    public void appInfoShowsVersionExpiryAndMac() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.2";
        System.setProperty("panel.key", "settings-key-16b");
        try (TestServer panel = new TestServer()) {
            panel.on("/api/api/getappuser.php", HomeActivityTest.panel("2099-12-31"));
            home(panel);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TestServer.await(() -> !AppConfig2.customHeader.isEmpty());
        }
        prefs("Preferences").edit().putString("uniquemacidis", "00:1A:79:12:34:56").commit();

        View view = pick(settings(), 13);

        assertEquals("3.2", text(view, R.id.app_version));
        assertEquals(app.getString(R.string.current_application_version) + "3.2", text(view, R.id.appversioninfo));
        assertEquals("2099-12-31", text(view, R.id.app_expiry));
        assertEquals("00:1A:79:12:34:56", text(view, R.id.app_mac1));
    }

    @Test
    public void systemSettingsOpen() {
        SettingActivity settings = settings();
        View view = pick(settings, 12);

        view.findViewById(R.id.open_all_settings_btn).performClick();

        assertEquals("android.settings.SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void appListShowsLaunchableAppsAndStartsTheChosenOne() {
        PackageManager pm = app.getPackageManager();
        ComponentName other = new ComponentName("org.example.tv", "org.example.tv.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = other.getPackageName();
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = other.getPackageName();
        info.applicationInfo.nonLocalizedLabel = "Example TV";
        shadowOf(pm).installPackage(info);
        shadowOf(pm).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(other, launcher);
        shadowOf(pm).setApplicationIcon(other.getPackageName(), new ColorDrawable());
        shadowOf(pm).setApplicationIcon(app.getPackageName(), new ColorDrawable());
        SettingActivity settings = settings();

        GridView grid = (GridView) pick(settings, 11);
        AppListFragment fragment = (AppListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (other.getPackageName().equals(fragment.launchableApps.get(i).activityInfo.packageName)) {
                position = i;
            }
        }
        assertEquals("Example TV", text(grid.getChildAt(position), R.id.app_name));

        shadowOf(grid).performItemClick(position);

        assertEquals(other, shadowOf(settings).getNextStartedActivity().getComponent());
    }
}
