package com.dalvaria.bobplayerdk;

import static com.dalvaria.bobplayerdk.LivePlayback.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;


import com.dalvaria.bobplayerdk.M3uTv.M3uClassicExoMobileActivity;
import com.dalvaria.bobplayerdk.M3uVod.M3uMoviesActivity;
import com.dalvaria.bobplayerdk.M3uVod.M3uMoviesMobileActivity;
import com.dalvaria.bobplayerdk.M3uVod.M3uTvSeriesActivity;
import com.dalvaria.bobplayerdk.M3uVod.M3uTvSeriesMobileActivity;
import com.dalvaria.bobplayerdk.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;
import com.dalvaria.bobplayerdk.OldLiveTv.ONExoTvPlayerActivity;
import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;
import com.renvavo.ibo4k.Config.mConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;

import app.model.Category;
import app.model.Channel;
import app.ui.AppConfig2;
import app.ui.MediaLists;
import app.util.LocaleHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * There is one entry per group. The playlist test expects the live, movie and series entries
     * in three separate MediaLists lists.
     */
    static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-name=\"News One\" tvg-logo=\"http://logo/n1.png\" group-title=\"News\",News One\n"
            + "http://streams/live/u/p/101.ts\n"
            + "#EXTINF:-1 tvg-name=\"A Film\" group-title=\"Films\",A Film\n"
            + "http://streams/movie/u/p/201.mp4\n"
            + "#EXTINF:-1 tvg-name=\"A Show S01E01\" group-title=\"Shows\",A Show S01E01\n"
            + "http://streams/series/u/p/301.mkv\n";

    private final Context app = RuntimeEnvironment.getApplication();
    private TestServer server;
    private String updateCheckUrl, appInfoUrl, dashUrl, apiUrl;

    @Before
    public void setUp() throws Exception {
        // panel() encrypts its answer with this key, and the app needs the same key to read it.
        System.setProperty("panel.key", "home-test-key-16");
        server = new TestServer();
        // The static URLs are saved so tearDown can restore them. Every request then stays on the
        // loopback server.
        apiUrl = mConfig.mApiUrl;
        updateCheckUrl = AppConfig2.updateCheckUrl;
        appInfoUrl = AppConfig2.appInfoUrl;
        dashUrl = AppConfig2.dashUrl;
        mConfig.mApiUrl = server.url() + "/api";
        AppConfig2.updateCheckUrl = server.url() + "/update/updaterequest/";
        AppConfig2.appInfoUrl = server.url() + "/appInfo/getappinfo";
        AppConfig2.dashUrl = server.url() + "/dash";
        // The default is a valid, Active login. Individual tests replace it to change auth or
        // status.
        server.on("/player_api.php", call -> xtream(call, "1", "Active"));
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty("panel.key");
        mConfig.mApiUrl = apiUrl;
        AppConfig2.updateCheckUrl = updateCheckUrl;
        AppConfig2.appInfoUrl = appInfoUrl;
        AppConfig2.dashUrl = dashUrl;
        LivePlayback.reset();
    }

    @Test
    public void firstRunWritesTheDefaultsAndOpensInstructions() {
        // Only create runs, because on a first run Home starts InstructionsActivity and finishes.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();

        assertEquals(InstructionsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("good", prefs("home_prefs_1111").getString("home_pref_1111", null));
        assertEquals("ltt_set_normal", prefs("ltt_pref_file").getString("ltt_key", null));
        assertEquals("Livescreennormal", prefs("LiveScreenPreferences").getString("Livemainscreen", null));
        assertEquals("liveexoplayer1", prefs("liveplayerPreferences1").getString("liveappplayer1", null));
        assertEquals("vodexoplayer", prefs("playerPreferences").getString("appplayer", null));
        assertEquals("loadonruntime", prefs("sortContentPreferences").getString("contenttype", null));
        assertEquals("setno", prefs("setautobootoption").getString("currentbootornot", null));
        assertEquals("0000", prefs("Preferences").getString("portalpass", null));

        // The second create finds home_pref_1111 already set, so it neither redirects nor
        // finishes.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void pastPanelExpiryOpensSubscriptionWithTheDeviceKey() throws Exception {
        // Yesterday counts as past expiry. The device key 123456 comes from the panel answer.
        server.on("/api/api/getappuser.php", panel(LocalDate.now().minusDays(1).toString(), server.url() + "/get.php?username=u&password=p"));
        HomeActivity home = startHome();

        Intent next = awaitStarted(home);
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("123456", next.getStringExtra("key"));
        int taskCleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags ignores any others, but both must be set.
        assertEquals(taskCleared, next.getFlags() & taskCleared);
        // the request names the device; nothing else is loaded
        JSONObject sent = new JSONObject(LocaleHelper.decrypt(new JSONObject(server.calls.get(0).body).getString("data")));
        assertEquals(home.macAddress, sent.getString("mac_address"));
        assertEquals("android", sent.getString("app_type"));
        assertEquals("1.0", sent.getString("version"));
        // There is exactly one call, so an expired panel stops before any playlist login.
        assertEquals(1, server.calls.size());
    }

    @Test
    public void futureExpiryLogsInToTheFirstPlaylistAndOpensLiveTv() throws Exception {
        server.on("/api/api/getappuser.php", panel("2099-12-31", server.url() + "/get.php?username=u&password=p"));
        HomeActivity home = startHome();

        Intent next = awaitStarted(home);
        // phone with the first-run defaults: normal live screen, Exo player
        assertEquals(ExoMobileChannelsActivity.class.getName(), next.getComponent().getClassName());
        TestServer.Call login = server.calls.stream().filter(c -> c.uri.equals("/player_api.php")).findFirst().get();
        // The login goes to player_api.php with the credentials from the playlist URL and no
        // action parameter.
        assertTrue(login.body.contains("username=u") && login.body.contains("password=p") && !login.body.contains("action"));
        assertEquals(1, server.calls.stream().filter(c -> c.body.contains("action=get_live_categories")).count());
        assertEquals("News", Category.findById("7").categoryName);
        assertEquals("101", Channel.channelsByName.get("News One").streamId);
        assertEquals(server.url(), AppConfig2.serverUser);
        assertEquals("http://127.0.0.1:8080", AppConfig2.serverHost);
        assertEquals("u", ((TextView) home.findViewById(R.id.username_tv)).getText().toString());
        // An exp_date of null is shown as Unlimited.
        assertEquals("Unlimited", ((TextView) home.findViewById(R.id.expiry_date)).getText().toString());
        // The playlist that was used is saved for the next start.
        assertEquals(server.url(), prefs("Server_Activated_Playlist_Pref").getString("Server_Activated_Playlist_Pref_Name", null));
    }

    @Test
    public void savedPlaylistIsPreferredOverTheFirst() throws Exception {
        TestServer other = new TestServer();
        try {
            // The saved playlist is listed second. The first one must receive no call at all.
            server.on("/api/api/getappuser.php", panel("2099-12-31", other.url() + "/get.php?username=x&password=y",
                    server.url() + "/get.php?username=u&password=p"));
            // The saved value is server.url(), which matches the host of the second entry.
            prefs("Server_Activated_Playlist_Pref").edit().putString("Server_Activated_Playlist_Pref_Name", server.url()).commit();
            HomeActivity home = startHome();

            awaitStarted(home);
            assertEquals(0, other.calls.size());
            assertEquals("u", AppConfig2.portalKey);
        } finally {
            other.close();
        }
    }

    @Test
    public void moduleRowShowsTheModulesIcons() {
        HomeActivity home = startHome();

        ImageView icon = home.moduleList.getChildAt(0).findViewById(R.id.module_image);
        // The test passes as soon as the first module icon has a drawable.
        TestServer.await(() -> icon.getDrawable() != null);
    }

    @Test
    public void wrongCredentialsShowTheIncorrectToastAndStop() throws Exception {
        // An auth of 0 must stop Home before any action= request is sent.
        server.on("/player_api.php", call -> xtream(call, "0", "Active"));
        server.on("/api/api/getappuser.php", panel("2099-12-31", server.url() + "/get.php?username=u&password=bad"));
        HomeActivity home = startHome();

        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.incorrect_up), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(0, server.calls.stream().filter(c -> c.body.contains("action=")).count());
    }

    @Test
    public void expiredAccountShowsTheExpiredToastAndStops() throws Exception {
        // Here auth is 1 but the status is Expired, and this must stop Home too.
        server.on("/player_api.php", call -> xtream(call, "1", "Expired"));
        server.on("/api/api/getappuser.php", panel("2099-12-31", server.url() + "/get.php?username=u&password=p"));
        HomeActivity home = startHome();

        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.user_account_is_expired), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(0, server.calls.stream().filter(c -> c.body.contains("action=")).count());
    }

    @Test
    public void playlistWithoutCredentialsIsLoadedAsM3u() throws Exception {
        // A URL without username and password is read directly as M3U, so player_api.php is never
        // called.
        server.on("/list.m3u", M3U);
        server.on("/api/api/getappuser.php", panel("2099-12-31", server.url() + "/list.m3u"));
        HomeActivity home = startHome();

        Intent next = awaitStarted(home);
        assertEquals(M3uClassicExoMobileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.playlist_successfully_added), ShadowToast.getTextOfLatestToast());
        assertNull(AppConfig2.portalKey);
        assertEquals(0, server.count("/player_api.php"));
        // The M3U groups land by stream type: live in favoriteEntries, movie in recentEntries and
        // series in historyEntries.
        assertEquals("News One", MediaLists.favoriteEntries.get(0).items.get(0).title);
        assertEquals("Films", MediaLists.recentEntries.get(0).name);
        assertEquals("Shows", MediaLists.historyEntries.get(0).name);
    }

    @Test
    public void unreachableXtreamApiFallsBackToTheM3uOfThePlaylistUrl() throws Exception {
        // A null answer from player_api.php makes the Xtream login fail. Home then loads the same
        // playlist URL as M3U.
        server.on("/player_api.php", call -> null);
        server.on("/get.php", M3U);
        server.on("/api/api/getappuser.php", panel("2099-12-31", server.url() + "/get.php?username=u&password=p"));
        HomeActivity home = startHome();

        Intent next = awaitStarted(home);
        assertEquals(M3uClassicExoMobileActivity.class.getName(), next.getComponent().getClassName());
        assertNull(AppConfig2.portalKey);
        // The full query is counted, so the M3U must come from the very same URL.
        assertEquals(1, server.count("/get.php?username=u&password=p"));
    }

    @Test
    public void menuOnPhoneStartsTheM3uScreensAndTheSettings() throws Exception {
        HomeActivity home = startHome();
        // With no portalKey or deviceId, the menu opens the M3U screens.
        AppConfig2.portalKey = null;
        AppConfig2.deviceId = null;
        ShadowActivity shadow = shadowOf(home);

        click(home, 0);
        assertEquals(M3uClassicExoMobileActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        click(home, 1);
        assertEquals(M3uMoviesMobileActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        click(home, 2);
        assertEquals(M3uTvSeriesMobileActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        click(home, 3);
        ShadowActivity.IntentForResult servers = shadow.getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), servers.intent.getComponent().getClassName());
        // Both server change and settings start for a result, and their request codes are asserted
        // as they stand.
        assertEquals(8888, servers.requestCode);
        click(home, 4);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(7777, settings.requestCode);
    }

    @Test
    public void menuOnPhoneLoadsTheXtreamSectionsBeforeOpeningThem() throws Exception {
        HomeActivity home = startHome();
        // With Xtream credentials set, each entry loads its data first, so the test waits for the
        // start.
        AppConfig2.serverUser = server.url();
        AppConfig2.portalKey = "u";
        AppConfig2.deviceId = "p";

        click(home, 0);
        assertEquals(ExoMobileChannelsActivity.class.getName(), awaitStarted(home).getComponent().getClassName());
        click(home, 1);
        assertEquals(MoviesMobileActivity.class.getName(), awaitStarted(home).getComponent().getClassName());
        click(home, 2);
        assertEquals(TvSeriesMobileActivity.class.getName(), awaitStarted(home).getComponent().getClassName());
        assertTrue(server.calls.stream().anyMatch(c -> c.body.contains("action=get_vod_streams")));
        assertTrue(server.calls.stream().anyMatch(c -> c.body.contains("action=get_series")));
    }

    @Test
    public void catchUpEntryLoadsTheChannelsAndListsThoseWithAnArchive() throws Exception {
        HomeActivity home = startHome();
        // The reset drops the channels loaded by startHome, so catch-up must fetch the streams
        // again.
        LivePlayback.reset();
        AppConfig2.serverUser = server.url();
        AppConfig2.portalKey = "u";
        AppConfig2.deviceId = "p";
        // Two of the three channels have tv_archive 1, so the grid holds News One and then Sport
        // One.
        server.on("/player_api.php", call -> call.body.contains("action=get_live_categories")
                ? "[{\"category_id\":\"7\",\"category_name\":\"News\",\"parent_id\":0},{\"category_id\":\"8\",\"category_name\":\"Sport\",\"parent_id\":0}]"
                : "[{\"num\":1,\"name\":\"News One\",\"stream_id\":\"101\",\"stream_icon\":\"\",\"category_id\":\"7\",\"tv_archive\":1,\"tv_archive_duration\":3},"
                + "{\"num\":2,\"name\":\"News Two\",\"stream_id\":\"102\",\"stream_icon\":\"\",\"category_id\":\"7\",\"tv_archive\":0,\"tv_archive_duration\":0},"
                + "{\"num\":3,\"name\":\"Sport One\",\"stream_id\":\"103\",\"stream_icon\":\"\",\"category_id\":\"8\",\"tv_archive\":1,\"tv_archive_duration\":5}]");

        click(home, 5);
        Intent next = awaitStarted(home);
        assertEquals(CatchUpTvActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.calls.stream().anyMatch(c -> c.body.contains("action=get_live_streams")));
        CatchUpTvActivity catchUp = Robolectric.buildActivity(CatchUpTvActivity.class, next).setup().get();
        GridView grid = catchUp.findViewById(R.id.chan_list);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Sport One", ((Channel) grid.getAdapter().getItem(1)).name);
    }

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void menuOnTvStartsTheBoxScreens() throws Exception {
        // The uiMode and the television qualifier together select the box screens.
        LivePlayback.uiMode(Configuration.UI_MODE_TYPE_TELEVISION);
        HomeActivity home = startHome();
        AppConfig2.portalKey = null;
        AppConfig2.deviceId = null;

        click(home, 0);
        assertEquals(M3uTvBoxExoNormalTvPlayerActivity.class.getName(), awaitStarted(home).getComponent().getClassName());
        click(home, 1);
        assertEquals(M3uMoviesActivity.class.getName(), awaitStarted(home).getComponent().getClassName());
        click(home, 2);
        assertEquals(M3uTvSeriesActivity.class.getName(), awaitStarted(home).getComponent().getClassName());

        AppConfig2.serverUser = server.url();
        AppConfig2.portalKey = "u";
        AppConfig2.deviceId = "p";
        click(home, 0);
        assertEquals(ONExoTvPlayerActivity.class.getName(), awaitStarted(home).getComponent().getClassName());
    }

    @Test
    public void changedServerResultOpensLiveTv() throws Exception {
        HomeActivity home = startHome();
        AppConfig2.portalKey = null;
        AppConfig2.deviceId = null;
        click(home, 3);
        Intent servers = shadowOf(home).getNextStartedActivityForResult().intent;

        // A "loadtv" extra of "yes" in the result makes Home open live TV.
        shadowOf(home).receiveResult(servers, Activity.RESULT_OK, new Intent().putExtra("loadtv", "yes"));

        assertEquals(M3uClassicExoMobileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCheckSendsTheVersionAndAnEmptyAnswerDoesNothing() throws Exception {
        // The version 1.0 is appended to updateCheckUrl. An answer of "[]" means there is no
        // update.
        server.on("/update/updaterequest/1.0", "[]");
        server.on("/appInfo/getappinfo", "{\"info\":\"Welcome\",\"email\":\"help@example.org\",\"phone\":\"123\"}");
        HomeActivity home = startHome();

        // Two seconds of looper time let the delayed update and info requests start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestServer.await(() -> "Welcome".equals(text(home, R.id.scrollText)) && server.count("/update/updaterequest/1.0") == 1);
        assertEquals("help@example.org", text(home, R.id.email_con));
        assertEquals("123", text(home, R.id.phone_con));
        // After 300 ms of real time, a late download or permission request would already show.
        long end = System.currentTimeMillis() + 300;
        TestServer.await(() -> System.currentTimeMillis() > end);
        assertNull(home.downloadTask);
        assertNull(shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void updateThatIsNotSignedLikeTheAppIsDeletedAndNotInstalled() throws Exception {
        // With the permission granted, the download goes ahead. The file is not an APK, so it
        // cannot carry the app's signature and must be deleted rather than installed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        server.on("/update/updaterequest/1.0", "{\"file\":\"" + server.url() + "/app.apk\"}");
        server.on("/app.apk", "not an apk");
        HomeActivity home = startHome();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestServer.await(() -> app.getString(R.string.sorry_app_cannot_download_at_moment).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.count("/app.apk"));
        assertFalse(new File(home.apkDirPath, "app.apk").exists());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void updateWithoutStoragePermissionAsksForIt() throws Exception {
        server.on("/update/updaterequest/1.0", "{\"file\":\"" + server.url() + "/app.apk\"}");
        HomeActivity home = startHome();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestServer.await(() -> shadowOf(home).getLastRequestedPermission() != null);
        // Without the permission, Home asks for it with code 4123 and never fetches the file.
        assertEquals(4123, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(0, server.count("/app.apk"));
    }

    // the second start of Home, after the first one wrote the defaults; it syncs with the panel 100 ms later
    private HomeActivity startHome() {
        // The first start writes the defaults and opens the instructions screen. Discarding that
        // start leaves a clean second start.
        Robolectric.buildActivity(HomeActivity.class).create().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The 100 ms of looper time let the delayed panel sync run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return home;
    }

    private static Intent awaitStarted(HomeActivity home) {
        // peek leaves the intent in place for the caller to take.
        TestServer.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    // clicks the menu entry shown for item (0 live, 1 movies, 2 series, 3 change server, 4 settings, 5 catch-up)
    private static void click(HomeActivity home, int item) {
        CustomHorizontalGridView list = home.moduleList;
        // The menu repeats every 6 entries. Rounding down to a multiple of 6 picks the block now
        // shown: selectedPosition 14 with item 3 gives 12 + 3 = 15.
        int position = home.selectedPosition - home.selectedPosition % 6 + item;
        list.setSelectedPosition(position);
        // Idling lays out the selected child before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getChildAdapterPosition(child) == position) {
                child.performClick();
                return;
            }
        }
        // Only laid-out views are children, so an entry that is not on screen fails here.
        throw new AssertionError("menu item " + item + " is not shown");
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String panel(String expireDate, String... playlistUrls) throws Exception {
        JSONArray urls = new JSONArray();
        for (int i = 0; i < playlistUrls.length; i++) {
            urls.put(new JSONObject().put("playlist_name", "List " + i).put("url", playlistUrls[i]));
        }
        // device_key 123456 is the key the subscription test expects.
        JSONObject answer = new JSONObject().put("expire_date", expireDate).put("device_key", "123456").put("urls", urls)
                .put("notification", new JSONObject().put("title", "Note").put("content", "Maintenance tonight"));
        // The answer is encrypted with panel.key, because the app reads the encrypted "data"
        // field.
        return new JSONObject().put("data", LocaleHelper.encrypt(answer)).toString();
    }

    // an Xtream player_api.php: login answer, and one category, channel, movie and series
    static String xtream(TestServer.Call call, String auth, String status) {
        // All three category actions share category id 7.
        if (call.body.contains("action=get_live_categories") || call.body.contains("action=get_vod_categories")
                || call.body.contains("action=get_series_categories")) {
            return "[{\"category_id\":\"7\",\"category_name\":\"News\",\"parent_id\":0}]";
        }
        if (call.body.contains("action=get_live_streams")) {
            return "[{\"num\":1,\"name\":\"News One\",\"stream_id\":\"101\",\"stream_icon\":\"\",\"category_id\":\"7\",\"tv_archive\":0,\"tv_archive_duration\":0}]";
        }
        if (call.body.contains("action=get_vod_streams")) {
            return "[{\"num\":1,\"name\":\"A Film\",\"stream_id\":\"201\",\"stream_icon\":\"\",\"category_id\":\"7\",\"rating\":\"7\",\"added\":\"1600000000\"}]";
        }
        // This check must come after the category check, because "action=get_series" is also
        // contained in "action=get_series_categories".
        if (call.body.contains("action=get_series")) {
            return "[{\"num\":1,\"name\":\"A Show\",\"series_id\":\"301\",\"cover\":\"\",\"category_id\":\"7\",\"rating\":\"7\",\"last_modified\":\"1600000000\"}]";
        }
        // Any other request is the login. auth and status vary by test, and exp_date is always
        // null.
        return "{\"user_info\":{\"auth\":" + auth + ",\"status\":\"" + status + "\",\"exp_date\":null},"
                + "\"server_info\":{\"url\":\"127.0.0.1\",\"port\":\"8080\",\"https_port\":\"8443\",\"server_protocol\":\"http\",\"timezone\":\"UTC\"}}";
    }
}
