package com.dalvaria.bobplayerdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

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

import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import app.model.Channel;
import app.storage.PlayerCategoryDatabase;
import app.ui.AppConfig2;
import app.ui.MediaLists;

/** Hiding categories: Settings "Hide Categories" -> manage screen -> playercategories, and Home leaving the hidden ones out. */
@RunWith(RobolectricTestRunner.class)
public class HideCategoriesTest {

    /**
     * There are two live categories and one each for movies and series. The single channel belongs
     * to category 1, News.
     */
    private static final String LIVE = "[{\"category_id\":\"1\",\"category_name\":\"News\",\"parent_id\":0},"
            + "{\"category_id\":\"2\",\"category_name\":\"Sports\",\"parent_id\":0}]";
    private static final String VOD = "[{\"category_id\":\"10\",\"category_name\":\"Drama\",\"parent_id\":0}]";
    private static final String SERIES = "[{\"category_id\":\"20\",\"category_name\":\"Crime\",\"parent_id\":0}]";
    private static final String STREAMS = "[{\"num\":1,\"name\":\"News One\",\"stream_id\":101,\"stream_icon\":\"\",\"category_id\":\"1\","
            + "\"tv_archive\":0,\"tv_archive_duration\":0}]";

    /**
     * These URLs are read once at class load, so reset can restore them after each test points
     * them at the loopback server.
     */
    private static final String API_URL = mConfig.mApiUrl;
    private static final String DASH_URL = AppConfig2.dashUrl;
    private static final String UPDATE_URL = AppConfig2.updateCheckUrl;
    private static final String INFO_URL = AppConfig2.appInfoUrl;

    private final Context app = RuntimeEnvironment.getApplication();
    private TestServer portal;

    @Before
    public void portal() throws Exception {
        // The handler answers by the action in the body, so one handler serves both the manage
        // screen and Home.
        portal = new TestServer().on("/player_api.php", call -> {
            if (call.body.contains("action=get_live_categories")) return LIVE;
            if (call.body.contains("action=get_vod_categories")) return VOD;
            if (call.body.contains("action=get_series_categories")) return SERIES;
            if (call.body.contains("action=get_live_streams")) return STREAMS;
            return null;
        });
        AppConfig2.serverUser = portal.url();
        AppConfig2.serverPass = portal.url();
        AppConfig2.portalKey = "u";
        AppConfig2.deviceId = "p";
        // Home's own calls stay on the loopback server too
        mConfig.mApiUrl = portal.url() + "/api";
        AppConfig2.dashUrl = portal.url() + "/dash";
        AppConfig2.updateCheckUrl = portal.url() + "/update/updaterequest/";
        AppConfig2.appInfoUrl = portal.url() + "/appInfo/getappinfo";
    }

    @After
    public void reset() {
        portal.close();
        mConfig.mApiUrl = API_URL;
        AppConfig2.dashUrl = DASH_URL;
        AppConfig2.updateCheckUrl = UPDATE_URL;
        AppConfig2.appInfoUrl = INFO_URL;
        LivePlayback.reset();
    }

    private Intent manageCategoriesFromSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Settings entry 2 shows a fragment whose req_send_button opens the manage screen. Idling
        // lets the fragment transaction finish before its view is looked up.
        shadowOf((ListView) settings.findViewById(R.id.settings_list)).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        View fragment = settings.getSupportFragmentManager().findFragmentById(R.id.settings_container).getView();
        fragment.findViewById(R.id.req_send_button).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void phoneHidesALiveCategoryAndHomeLeavesItOut() {
        Intent manage = manageCategoriesFromSettings();
        assertEquals(HideMobileCatActivity.class.getName(), manage.getComponent().getClassName());

        HideMobileCatActivity hide = Robolectric.buildActivity(HideMobileCatActivity.class, manage).setup().get();
        // A set seriesAdapter is taken as the sign that all three category lists have loaded.
        TestServer.await(() -> hide.seriesAdapter != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("News", "Sports"), hide.liveCategories);
        shadowOf(hide.liveList).performItemClick(0);

        // A hidden category is stored as the server URL followed by the category name. Live
        // categories go in catptable, series in seriesptable and movies in movieptable.
        assertEquals(new Vector<>(List.of(portal.url() + "News")), new PlayerCategoryDatabase(app).getTvCategories("catptable"));

        // This marks the first run as done, so Home stays open instead of going to the
        // instructions screen.
        app.getSharedPreferences("home_prefs_1111", 0).edit().putString("home_pref_1111", "good").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Item 0 loads the live categories and streams. The test waits for the channels, then
        // idles so the category list gets built.
        home.itemSelectListener.onItemClick(null, 0, null);
        TestServer.await(() -> !Channel.channelsByName.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        // News was hidden, so Sports is the only group left.
        assertEquals(List.of("Sports"), MediaLists.favoriteGroups.stream().map(c -> c.categoryName).collect(Collectors.toList()));
    }

    @Test
    public void phoneShowsAHiddenSeriesCategoryLockedAndUnhidesIt() {
        // Crime is hidden for this server before the screen opens, so it should show as locked.
        new PlayerCategoryDatabase(app).insertCategory(portal.url() + "Crime", "seriesptable");
        HideMobileCatActivity hide = Robolectric.buildActivity(HideMobileCatActivity.class).setup().get();
        TestServer.await(() -> hide.seriesAdapter != null);
        shadowOf(Looper.getMainLooper()).idle();
        View crime = hide.tvSeriesList.getChildAt(0);
        // The content description carries the state: "lockit" when hidden, "allowit" when shown.
        assertEquals("lockit", crime.findViewById(R.id.cat_img).getContentDescription());

        shadowOf(hide.tvSeriesList).performItemClick(0);

        assertTrue(new PlayerCategoryDatabase(app).getTvCategories("seriesptable").isEmpty());
        // The same row view is updated in place when the category is unhidden.
        assertEquals("allowit", crime.findViewById(R.id.cat_img).getContentDescription());
    }

    @Test
    public void tabletBlocksEveryMovieCategoryAtOnce() {
        // The sw600dp qualifier makes Settings open HideCatActivity instead of the phone screen.
        RuntimeEnvironment.setQualifiers("sw600dp");
        Intent manage = manageCategoriesFromSettings();
        assertEquals(HideCatActivity.class.getName(), manage.getComponent().getClassName());

        HideCatActivity hide = Robolectric.buildActivity(HideCatActivity.class, manage).setup().get();
        TestServer.await(() -> hide.seriesAdapter != null);
        // With nothing hidden, the movie checkbox starts checked. Clicking its layout hides every
        // movie category.
        assertTrue(hide.vodCheckBox.isChecked());

        hide.findViewById(R.id.man_vod_cat_layout).performClick();
        // The database is written off the main thread, so the test polls it.
        TestServer.await(() -> !new PlayerCategoryDatabase(app).getTvCategories("movieptable").isEmpty());

        assertEquals(new Vector<>(List.of(portal.url() + "Drama")), new PlayerCategoryDatabase(app).getTvCategories("movieptable"));
        // Only the movie table changes, and the live table stays empty.
        assertTrue(new PlayerCategoryDatabase(app).getTvCategories("catptable").isEmpty());
    }
}
