package com.dalvaria.bobplayerdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;
import com.renvavo.ibo4k.Config.mConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.ui.AppConfig2;
import app.ui.MediaLists;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private TestServer server;
    private String apiUrl, dashUrl;

    @Before
    public void setUp() throws Exception {
        // Set before the server and activity start, and cleared in tearDown so it does not leak
        // into other tests.
        System.setProperty("panel.key", "sett-test-key-16");
        server = new TestServer();
        // The real endpoints are saved before being pointed at the test server, because these
        // statics outlive the test and tearDown must restore them.
        apiUrl = mConfig.mApiUrl;
        dashUrl = AppConfig2.dashUrl;
        mConfig.mApiUrl = server.url() + "/api";
        AppConfig2.dashUrl = server.url() + "/dash";
        // mApiUrl already ends in "/api", so the panel request arrives with the prefix twice. The
        // panel gives one Xtream list and one plain M3U list, in that order.
        server.on("/api/api/getappuser.php", HomeActivityTest.panel("2099-12-31",
                server.url() + "/get.php?username=u&password=p", server.url() + "/list.m3u"));
        // The "1" makes every login succeed; wrongCredentialsKeepTheServerList overrides the route
        // with "0".
        server.on("/player_api.php", call -> HomeActivityTest.xtream(call, "1", "Active"));
        server.on("/list.m3u", HomeActivityTest.M3U);
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty("panel.key");
        mConfig.mApiUrl = apiUrl;
        AppConfig2.dashUrl = dashUrl;
        // Activities store state in statics, and customHeader receives the panel expiry (see the
        // first test), so both are reset here.
        LivePlayback.reset();
        AppConfig2.customHeader = "";
    }

    @Test
    public void listsThePanelPlaylistsWithTheirExpiryAndTheDeviceKey() {
        // A stored expiry is keyed by the playlist URL, so the first list shows "Unlimited"
        // instead of an empty expiry.
        app.getSharedPreferences("M3UPreferences", 0).edit().putString(server.url(), "Unlimited").commit();
        SettingsActivity settings = open();

        GridView grid = settings.findViewById(R.id.server_list);
        // Position 0 is the Xtream playlist and position 1 the M3U one, matching the order the
        // panel returned them.
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("List 0", text(first, R.id.server_text));
        assertEquals("Expiry Date: Unlimited", text(first, R.id.server_expiry));
        assertEquals("List 1", text(grid.getAdapter().getView(1, null, grid), R.id.server_text));
        assertEquals("123456", text(settings.getWindow().getDecorView(), R.id.device_key));
        assertEquals("Maintenance tonight", text(settings.getWindow().getDecorView(), R.id.not_content));
        assertEquals("2099-12-31", AppConfig2.customHeader);
    }

    @Test
    public void pickingAnXtreamPlaylistLogsInAndAsksHomeToLoadLiveTv() {
        SettingsActivity settings = open();

        pick(settings, 0);

        TestServer.await(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("yes", shadowOf(settings).getResultIntent().getStringExtra("loadtv"));
        assertEquals("u", AppConfig2.portalKey);
        assertEquals("p", AppConfig2.deviceId);
        assertEquals("http://127.0.0.1:8080", AppConfig2.serverHost);
        // A successful login stores the expiry under the server URL and marks that URL as the
        // active playlist.
        assertEquals("Unlimited", app.getSharedPreferences("M3UPreferences", 0).getString(server.url(), null));
        assertEquals(server.url(), app.getSharedPreferences("Server_Activated_Playlist_Pref", 0).getString("Server_Activated_Playlist_Pref_Name", null));
    }

    @Test
    public void wrongCredentialsKeepTheServerList() {
        server.on("/player_api.php", call -> HomeActivityTest.xtream(call, "0", "Active"));
        SettingsActivity settings = open();

        pick(settings, 0);

        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.incorrect_up), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void pickingAnM3uPlaylistLoadsItAndAsksHomeToLoadLiveTv() {
        SettingsActivity settings = open();

        pick(settings, 1);

        TestServer.await(settings::isFinishing);
        assertEquals("yes", shadowOf(settings).getResultIntent().getStringExtra("loadtv"));
        // The M3U path must never log in: no portal key is set and the Xtream API is never called.
        assertNull(AppConfig2.portalKey);
        assertEquals(0, server.count("/player_api.php"));
        assertEquals("News", MediaLists.favoriteEntries.get(0).name);
    }

    @Test
    public void addAccountOpensTheInstructions() {
        SettingsActivity settings = open();
        ArrayList<View> found = new ArrayList<>();
        // Found by its visible text, so renaming the label breaks this lookup.
        settings.getWindow().getDecorView().findViewsWithText(found, "Add account", View.FIND_VIEWS_WITH_TEXT);
        View addAccount = found.get(0);
        addAccount.performClick();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The panel is loaded off the main thread, so tests wait until both playlists are in the
     * adapter before touching the grid.
     */
    private SettingsActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestServer.await(() -> ((GridView) settings.findViewById(R.id.server_list)).getAdapter().getCount() == 2);
        return settings;
    }

    private static void pick(SettingsActivity settings, int position) {
        GridView grid = settings.findViewById(R.id.server_list);
        // performItemClick returns true only when a click listener is attached, so this also
        // checks that the grid reacts to clicks.
        assertTrue(grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
