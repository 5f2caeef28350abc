package com.dalvaria.bobplayerdk.M3uTv;

import static com.dalvaria.bobplayerdk.LivePlayback.click;
import static com.dalvaria.bobplayerdk.LivePlayback.list;
import static com.dalvaria.bobplayerdk.LivePlayback.text;
import static com.dalvaria.bobplayerdk.LivePlayback.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvaria.bobplayerdk.LivePlayback;
import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model.ListItem;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui.AppConfig2;
import app.ui.M3uParser;

/** The phone live screens of an M3U playlist, opened as HomeActivity opens them once the playlist is parsed. */
@RunWith(RobolectricTestRunner.class)
public class M3uMobileLiveTvTest {

    /**
     * The server serves every URL in the playlist, so each stream address below is built from its
     * port.
     */
    private TestServer server;
    private String sportOne;

    /**
     * Four entries: two Sport channels, one in the Adult group, and one under /movie/. Only the
     * first three are live, so Films never appears among the groups. Sport One has an empty
     * tvg-logo and Sport Two has none, so both forms are covered.
     */
    @Before
    public void loadPlaylist() throws Exception {
        server = new TestServer();
        sportOne = server.url() + "/live/sport1.ts";
        String playlist = "#EXTM3U\n"
                + "#EXTINF:-1 tvg-name=\"Sport One\" tvg-logo=\"\" group-title=\"Sport\",Sport One\n" + sportOne + "\n"
                + "#EXTINF:-1 tvg-name=\"Sport Two\" group-title=\"Sport\",Sport Two\n" + server.url() + "/live/sport2.ts\n"
                + "#EXTINF:-1 group-title=\"Adult\",Night Club\n" + server.url() + "/live/night.ts\n"
                + "#EXTINF:-1 group-title=\"Films\",A Film\n" + server.url() + "/movie/a.mp4\n";
        // as HomeActivity.selectPlaylist and its PlaylistLoadTask leave them
        AppConfig2.serverUser = server.url() + "/get.php";
        AppConfig2.serverPass = AppConfig2.serverUser;
        // AppConfig2 fields are static, and MobileLiveTvTest sets these two to "u" and "p".
        // Clearing them keeps those values from carrying into this playlist.
        AppConfig2.portalKey = null;
        AppConfig2.deviceId = null;
        // Parsed before any activity is built, so every screen in a test finds the playlist
        // already loaded.
        new M3uParser().parse(new ByteArrayInputStream(playlist.getBytes(StandardCharsets.UTF_8)));
    }

    @After
    public void reset() {
        server.close();
        LivePlayback.reset();
        // The screens keep their favourites store in static fields. Clearing them stops the next
        // test from reusing this test's store.
        M3uClassicExoMobileActivity.favouritesDb = null;
        M3uClassicIjkMobileActivity.favourites = null;
        M3uClassicVlcMobileActivity.favouritesStore = null;
    }

    @Test
    public void exoPlaysTheFirstChannelOfTheFirstGroup() {
        M3uClassicExoMobileActivity activity = Robolectric.buildActivity(M3uClassicExoMobileActivity.class).setup().get();

        // FAVORITE and RECENTS always come first, then the live groups in playlist order, with no
        // Films.
        assertEquals(List.of("FAVORITE", "RECENTS", "Sport", "Adult"), texts(list(activity, R.id.cat_list)));
        // The channel list opens on the first real group (position 2), not on FAVORITE.
        assertEquals(List.of("Sport One", "Sport Two"), titles(list(activity, R.id.chan_list)));
        // The player gets the entry's URL unchanged.
        assertEquals(sportOne, activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        // The shown number is the 1-based position in the group.
        assertEquals("1. Sport One", text(activity, R.id.channel_full_name));
    }

    @Test
    public void exoShowsTheChannelAndRetriesWhenTheStreamFails() {
        // The body is not a stream, so playback fails and the screen must retry.
        server.on("/live/sport1.ts", "not a video");
        M3uClassicExoMobileActivity activity = Robolectric.buildActivity(M3uClassicExoMobileActivity.class).setup().get();
        View info = activity.findViewById(R.id.channel_info_layout);
        // An array, so the lambda can record the result.
        boolean[] shown = {false};

        // the player works on its own thread by the clock: let time pass until the channel is asked for again
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Or-ed in, so the info layout counts as shown even if it is hidden again before the
            // retry.
            shown[0] |= info.getVisibility() == View.VISIBLE;
            // A second request for the same URL is the retry.
            return server.count("/live/sport1.ts") > 1;
        });
        assertTrue(shown[0]);
    }

    @Test
    public void ijkPlaysTheFirstChannelOfTheFirstGroup() {
        // The shadow retriever is keyed by the exact URL the player opens. The resolution text is
        // built from these two values as "1280 x 720".
        ShadowMediaMetadataRetriever.addMetadata(sportOne, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(sportOne, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        M3uClassicIjkMobileActivity activity = Robolectric.buildActivity(M3uClassicIjkMobileActivity.class).setup().get();

        assertEquals(List.of("FAVORITE", "RECENTS", "Sport", "Adult"), texts(list(activity, R.id.cat_list)));
        // The resolution is filled in later, not during setup.
        TestServer.await(() -> "1280 x 720".equals(text(activity, R.id.channel_resolution)));
        assertEquals("1. Sport One", text(activity, R.id.channel_full_name));
    }

    @Test
    public void vlcPlaysTheFirstChannelOfTheFirstGroup() {
        ShadowMediaMetadataRetriever.addMetadata(sportOne, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(sportOne, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        M3uClassicVlcMobileActivity activity = Robolectric.buildActivity(M3uClassicVlcMobileActivity.class).setup().get();

        assertEquals(List.of("FAVORITE", "RECENTS", "Sport", "Adult"), texts(list(activity, R.id.cat_list)));
        TestServer.await(() -> "1280 x 720".equals(text(activity, R.id.channel_resolution)));
        assertEquals("1. Sport One", text(activity, R.id.channel_full_name));
    }

    @Test
    public void favouritesAndRecentsAreKeptPerPlaylist() {
        M3uClassicVlcMobileActivity activity = Robolectric.buildActivity(M3uClassicVlcMobileActivity.class).setup().get();
        ListView channels = list(activity, R.id.chan_list);
        ListView groups = list(activity, R.id.cat_list);

        // Sport One was already played on opening. Playing Sport Two makes it the latest recent.
        channels.performItemClick(null, 1, 1);
        // Long-pressing position 0 (Sport One) asks for confirmation, and OK adds it.
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, 0, 0);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_okay);
        // Position 0 is FAVORITE.
        groups.performItemClick(null, 0, 0);
        assertEquals(List.of("Sport One"), titles(channels));
        // Position 1 is RECENTS, shown latest first.
        groups.performItemClick(null, 1, 1);
        assertEquals(List.of("Sport Two", "Sport One"), titles(channels));

        // Favourites are keyed by serverUser + title, which keeps each playlist's entries apart.
        assertEquals(List.of(AppConfig2.serverUser + "Sport One"), new FavouritesDb(activity).getFavourites());
        // The history is stored oldest first (One, Two), while RECENTS shows it reversed (Two,
        // One).
        assertEquals(List.of(AppConfig2.serverUser + "Sport One", AppConfig2.serverUser + "Sport Two"), new HistoryDb(activity).getLiveChHistory());
    }

    @Test
    public void removingAFavouriteLeavesOnlyThisPlaylistsOthers() {
        M3uClassicExoMobileActivity activity = Robolectric.buildActivity(M3uClassicExoMobileActivity.class).setup().get();
        FavouritesDb favourites = new FavouritesDb(activity);
        // A favourite of another playlist. Its prefix differs, so it must never be listed here.
        favourites.addFavourite("http://other/get.phpNews");
        favourites.addFavourite(AppConfig2.serverUser + "Sport One");
        favourites.addFavourite(AppConfig2.serverUser + "Sport Two");
        ListView channels = list(activity, R.id.chan_list);

        list(activity, R.id.cat_list).performItemClick(null, 0, 0);
        // Long-pressing an existing favourite (Sport One at position 0) removes it after OK.
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.dialog_okay);

        // Sport One is gone, and the other playlist's "News" is not shown.
        assertEquals(List.of("Sport Two"), titles(channels));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void searchNarrowsTheShownGroup() {
        M3uClassicExoMobileActivity activity = Robolectric.buildActivity(M3uClassicExoMobileActivity.class).setup().get();

        activity.findViewById(R.id.live_search_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_et)).setText("two");
        click(dialog, R.id.search_ok_button);

        assertEquals(List.of("Sport Two"), titles(list(activity, R.id.chan_list)));
    }

    @Test
    public void adultGroupOpensOnlyWithTheParentalPin() {
        M3uClassicIjkMobileActivity activity = Robolectric.buildActivity(M3uClassicIjkMobileActivity.class).setup().get();
        ListView channels = list(activity, R.id.chan_list);

        // Position 3 is Adult, after FAVORITE, RECENTS and Sport.
        list(activity, R.id.cat_list).performItemClick(null, 3, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.lock_et)).setText("9999");
        click(dialog, R.id.lock_ok_button);
        assertEquals(activity.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        // The locked group shows nothing, and the Sport channels are not left behind either.
        assertTrue(titles(channels).isEmpty());

        ((EditText) dialog.findViewById(R.id.lock_et)).setText(AppConfig2.pinCode);
        click(dialog, R.id.lock_ok_button);
        assertEquals(List.of("Night Club"), titles(channels));
    }

    /**
     * M3U lists hold ListItem objects, so any other item type fails the cast.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((ListItem) adapter.getItem(i)).title);
        }
        return titles;
    }
}
