package com.dalvaria.bobplayerdk.LiveTv;

import static com.dalvaria.bobplayerdk.LivePlayback.engineUri;
import static com.dalvaria.bobplayerdk.LivePlayback.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;

import com.dalvaria.bobplayerdk.LivePlayback;
import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import app.model.ListItem;
import app.storage.FavouritesDb;
import app.ui.AppConfig2;
import app.ui.M3uParser;

/** Live TV of an M3U playlist on TV and tablet: the playlist's live groups and items, play an item, favourites. */
@RunWith(RobolectricTestRunner.class)
public class M3uLiveTvTest {

    private final TestServer server;
    private ActivityController<? extends Activity> controller;

    public M3uLiveTvTest() throws Exception {
        server = new TestServer();
    }

    @Before
    public void loadThePlaylist() throws Exception {
        // what HomeActivity leaves after PlaylistLoadTask parsed a playlist without Xtream credentials
        String host = server.url();
        // Two Sports items and one Adult item are live. Film One sits under /movie/, and the
        // groups assertion (FAVORITE, RECENTS, Sports, Adult) shows it must not appear among the
        // live groups.
        String playlist = "#EXTM3U\n"
                + "#EXTINF:-1 tvg-name=\"Sport One\" tvg-logo=\"\" group-title=\"Sports\",Sport One\n" + host + "/live/sport1.ts\n"
                + "#EXTINF:-1 group-title=\"Sports\",Sport Two\n" + host + "/live/sport2.m3u8\n"
                + "#EXTINF:-1 group-title=\"Adult\",Night One\n" + host + "/live/night1.ts\n"
                + "#EXTINF:-1 group-title=\"Films\",Film One\n" + host + "/movie/film1.mp4\n";
        new M3uParser().parse(new ByteArrayInputStream(playlist.getBytes(StandardCharsets.UTF_8)));
        // The favourites key is serverUser followed by the title, for example host + "Sport One",
        // as the favourites test asserts.
        AppConfig2.serverUser = host;
        AppConfig2.serverPass = AppConfig2.serverUser;
        // These are null here, whereas reset() sets them to "".
        AppConfig2.portalKey = null;
        AppConfig2.deviceId = null;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The screen and its engine are shut down before the server closes.
            controller.pause().stop().destroy();
        }
        server.close();
        LivePlayback.reset();
        // These static stores outlive a test, so they are nulled to keep the next test's screen
        // from reusing this one's.
        M3uTvBoxExoTvPlayerActivity.favouritesStore = null;
        M3uTvBoxExoNormalTvPlayerActivity.favouritesStore = null;
        M3uTvBoxIjkTvPlayerActivity.favouritesStore = null;
        M3uTvBoxIjkNormalTvPlayerActivity.appPrefs = null;
        M3uTvBoxVlcTvPlayerActivity.favourites = null;
        M3uTvBoxVlcNormalTvPlayerActivity.favouriteManager = null;
    }

    private <T extends Activity> T open(Class<T> screen, String qualifiers) {
        ActivityController<T> started = LivePlayback.open(screen, qualifiers);
        controller = started;
        return started.get();
    }

    private void assertPlaysTheFirstLiveItem(Activity screen) {
        // Playback starts asynchronously. The first live item, sport1.ts, is expected to play
        // without any click.
        TestServer.await(() -> (server.url() + "/live/sport1.ts").equals(engineUri(screen)));
        assertEquals(Arrays.asList("FAVORITE", "RECENTS", "Sports", "Adult"), rows(screen.findViewById(R.id.cat_list), R.id.cat_name));
        assertEquals(Arrays.asList("Sport One", "Sport Two"), rows(screen.findViewById(R.id.chan_list), R.id.chan_name));
    }

    @Test
    public void showsTheLiveGroupsOfThePlaylistAndPlaysTheChosenItem() {
        M3uTvBoxExoTvPlayerActivity screen = open(M3uTvBoxExoTvPlayerActivity.class, "television-xhdpi");
        assertPlaysTheFirstLiveItem(screen);

        ListView items = screen.findViewById(R.id.chan_list);
        // Position 1 is Sport Two. A null view is enough for the click listener used here.
        items.performItemClick(null, 1, 1);
        TestServer.await(() -> (server.url() + "/live/sport2.m3u8").equals(engineUri(screen)));
    }

    @Test
    public void playsAnItemWhoseTitleIsPartOfThePlayingItemsTitle() {
        // "Sport" is part of the playing title "Sport One". Clicking the row must still play
        // sport2.m3u8 and not match the item that is already playing.
        ListItem.itemsByName.get("Sport Two").title = "Sport";
        M3uTvBoxExoTvPlayerActivity screen = open(M3uTvBoxExoTvPlayerActivity.class, "television-xhdpi");
        TestServer.await(() -> (server.url() + "/live/sport1.ts").equals(engineUri(screen)));

        ListView items = screen.findViewById(R.id.chan_list);
        assertEquals(Arrays.asList("Sport One", "Sport"), rows(items, R.id.chan_name));
        items.performItemClick(null, 1, 1);
        TestServer.await(() -> (server.url() + "/live/sport2.m3u8").equals(engineUri(screen)));
    }

    @Test
    public void favouriteButtonKeepsThePlayingItemUnderFavourite() {
        M3uTvBoxExoTvPlayerActivity screen = open(M3uTvBoxExoTvPlayerActivity.class, "television-xhdpi");
        assertPlaysTheFirstLiveItem(screen);
        Button favourite = screen.findViewById(R.id.favourite_button);
        FavouritesDb store = new FavouritesDb(RuntimeEnvironment.getApplication());

        favourite.performClick();
        // The favourite is stored under serverUser + title, not under the stream URL.
        assertEquals(Collections.singletonList(AppConfig2.serverUser + "Sport One"), store.getFavourites());
        assertEquals(screen.getString(R.string.remove_from_favourites), favourite.getText().toString());
        ListView items = screen.findViewById(R.id.chan_list);
        ((ListView) screen.findViewById(R.id.cat_list)).performItemClick(null, 0, 0);
        assertEquals(Collections.singletonList("Sport One"), rows(items, R.id.chan_name));

        favourite.performClick();
        assertTrue(store.getFavourites().isEmpty());
        // After the item is removed, the favourites list that is already shown empties without
        // selecting the category again.
        assertTrue(rows(items, R.id.chan_name).isEmpty());
    }

    @Test
    public void exoNormalScreenPlaysTheFirstLiveItem() {
        assertPlaysTheFirstLiveItem(open(M3uTvBoxExoNormalTvPlayerActivity.class, "television-xhdpi"));
    }

    @Test
    public void ijkClassicScreenPlaysTheFirstLiveItem() {
        assertPlaysTheFirstLiveItem(open(M3uTvBoxIjkTvPlayerActivity.class, "television-xhdpi"));
    }

    @Test
    public void ijkNormalScreenPlaysTheFirstLiveItem() {
        // The tablet qualifier "sw600dp" covers the non-TV layout for these screens.
        assertPlaysTheFirstLiveItem(open(M3uTvBoxIjkNormalTvPlayerActivity.class, "sw600dp"));
    }

    @Test
    public void vlcClassicScreenPlaysTheFirstLiveItem() {
        assertPlaysTheFirstLiveItem(open(M3uTvBoxVlcTvPlayerActivity.class, "sw600dp"));
    }

    @Test
    public void vlcNormalScreenPlaysTheFirstLiveItem() {
        assertPlaysTheFirstLiveItem(open(M3uTvBoxVlcNormalTvPlayerActivity.class, "television-xhdpi"));
    }
}
