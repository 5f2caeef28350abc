package com.dalvaria.bobplayerdk.OldLiveTv;

import static com.dalvaria.bobplayerdk.LivePlayback.engineUri;
import static com.dalvaria.bobplayerdk.LivePlayback.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaria.bobplayerdk.LivePlayback;
import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui.AppConfig2;

/** Live TV of the "normal" type (Xtream portal): categories, channels, play, EPG, favourites, history, search, adult lock. */
@RunWith(RobolectricTestRunner.class)
public class NormalLiveTvTest {

    /**
     * Two portal categories. The second, id 2, is the locked one.
     */
    private static final String CATEGORIES = "[{\"category_id\":\"1\",\"category_name\":\"News\",\"parent_id\":0},"
            + "{\"category_id\":\"2\",\"category_name\":\"Adults\",\"parent_id\":0}]";
    /**
     * Two channels in category 1 and one in category 2. Empty icons keep image loading out of the
     * tests.
     */
    private static final String STREAMS = "[{\"num\":1,\"name\":\"News One\",\"stream_id\":101,\"stream_icon\":\"\",\"category_id\":\"1\",\"tv_archive\":0},"
            + "{\"num\":2,\"name\":\"News Two\",\"stream_id\":102,\"stream_icon\":\"\",\"category_id\":\"1\",\"tv_archive\":0},"
            + "{\"num\":3,\"name\":\"Adult One\",\"stream_id\":201,\"stream_icon\":\"\",\"category_id\":\"2\",\"tv_archive\":0}]";

    private final TestServer server;
    /**
     * Tests may replace this before opening a screen; the server handler reads it on each call.
     */
    private String epg = "{\"epg_listings\":[]}";
    private ActivityController<? extends Activity> controller;

    public NormalLiveTvTest() throws Exception {
        // Every call to the API path gets the current EPG text, including calls that are not EPG
        // requests.
        server = new TestServer().on("/player_api.php", call -> epg);
    }

    @Before
    public void loginAndLoadTheLiveLists() throws Exception {
        // what HomeActivity leaves after the Xtream login and get_live_categories / get_live_streams
        AppConfig2.serverUser = server.url();
        AppConfig2.serverPass = server.url();
        AppConfig2.serverHost = server.url();
        // "u" and "p" are the user and password segments seen in the stream URLs and the EPG query
        // below.
        AppConfig2.portalKey = "u";
        AppConfig2.deviceId = "p";
        // EPG start and end strings are local times, so the app must read them in the same zone
        // the test formats them in.
        AppConfig2.timeZone = TimeZone.getDefault().getID();
        // The PIN the locked-category test expects to open the dialog.
        AppConfig2.pinCode = "0000";
        LivePlayback.live(CATEGORIES, STREAMS);
    }

    @After
    public void tearDown() {
        // Null when a test fails before opening a screen. Otherwise the full teardown releases the
        // player before the server closes.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.close();
        LivePlayback.reset();
        // These stores are static and would otherwise carry over into the next test.
        ONExoTvPlayerActivity.favouritesStore = null;
        OIjkTvPlayerActivity.favouriteStore = null;
        ONIjkTvPlayerActivity.favouritesDb = null;
        ONVlcTvPlayerActivity.favouritesDb = null;
        OVlcTvPlayerActivity.favouritesStore = null;
    }

    private <T extends Activity> T open(Class<T> screen, String qualifiers) {
        // Kept so tearDown can take the screen down.
        ActivityController<T> started = LivePlayback.open(screen, qualifiers);
        controller = started;
        return started.get();
    }

    private static void awaitPlaying(Activity screen, String uri) {
        TestServer.await(() -> uri.equals(engineUri(screen)));
    }

    private static void click(ListView list, int position) {
        list.performItemClick(null, position, position);
    }

    private String stream(String id) {
        // Live stream URLs have no extension: host + "/u/p/" + stream id.
        return server.url() + "/u/p/" + id;
    }

    @Test
    public void opensTheFirstCategoryAndPlaysTheChosenChannel() {
        ONExoTvPlayerActivity screen = open(ONExoTvPlayerActivity.class, "television-xhdpi");
        // On opening, the first channel of the first category plays without a pick.
        awaitPlaying(screen, stream("101"));

        assertShowsTheLists(screen);
        ListView channels = screen.findViewById(R.id.chan_list);

        click(channels, 1);
        awaitPlaying(screen, stream("102"));
    }

    @Test
    public void showsNowAndNextOfThePlayingChannel() throws Exception {
        // The first programme covers today up to 23:58, so it is current whenever the test runs
        // before then.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        epg = new JSONObject().put("epg_listings", new JSONArray()
                .put(programme("Morning News", "Headlines", today + " 00:00:00", today + " 23:58:00"))
                .put(programme("Late News", "Summary", today + " 23:58:00", today + " 23:59:00"))).toString();
        ONExoTvPlayerActivity screen = open(ONExoTvPlayerActivity.class, "television-xhdpi");

        TextView now = screen.findViewById(R.id.channel_full_program);
        // the EPG of the playing channel is asked for once it has played for 700 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.await(() -> "Morning News".equals(now.getText().toString()));
        // Exactly one EPG request, for the playing channel, limited to 50 entries.
        assertEquals(1, server.count("/player_api.php?username=u&password=p&action=get_short_epg&stream_id=101&limit=50"));
        assertEquals("00:00 - 23:58", ((TextView) screen.findViewById(R.id.current_program_date_time)).getText().toString());
        assertEquals("Late News", ((TextView) screen.findViewById(R.id.channel_next_full_program)).getText().toString());
        assertEquals("Headlines", ((TextView) screen.findViewById(R.id.viewing_channel_desc)).getText().toString());
        // The channel row shows the current title after a "  - " prefix.
        assertEquals("  - Morning News", rows(screen.findViewById(R.id.chan_list), R.id.chan_epg).get(0));
    }

    private static JSONObject programme(String title, String description, String start, String end) throws Exception {
        // Title and description go in Base64 as the screen decodes them. NO_WRAP keeps each value
        // free of line breaks.
        return new JSONObject()
                .put("title", Base64.encodeToString(title.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .put("description", Base64.encodeToString(description.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .put("start", start)
                .put("end", end);
    }

    @Test
    public void longPressAddsTheChannelToFavouritesAndTheFavouriteCategoryListsIt() {
        ONExoTvPlayerActivity screen = open(ONExoTvPlayerActivity.class, "television-xhdpi");
        awaitPlaying(screen, stream("101"));
        ListView channels = screen.findViewById(R.id.chan_list);

        // Position 1 is "News Two".
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_okay).performClick();

        Context app = RuntimeEnvironment.getApplication();
        // Live favourites are keyed by server URL plus channel name, not stream id.
        assertEquals(Collections.singletonList(server.url() + "News Two"), new FavouritesDb(app).getFavourites());
        // Category row 0 is FAVORITE.
        click(screen.findViewById(R.id.cat_list), 0);
        assertEquals(Collections.singletonList("News Two"), rows(channels, R.id.chan_name));
    }

    @Test
    public void playedChannelsAreListedUnderRecentsLatestFirst() {
        ONExoTvPlayerActivity screen = open(ONExoTvPlayerActivity.class, "television-xhdpi");
        awaitPlaying(screen, stream("101"));
        ListView channels = screen.findViewById(R.id.chan_list);
        click(channels, 1);
        awaitPlaying(screen, stream("102"));

        Context app = RuntimeEnvironment.getApplication();
        // History is stored oldest first, and the RECENTS row shows it reversed.
        assertEquals(Arrays.asList(server.url() + "News One", server.url() + "News Two"), new HistoryDb(app).getLiveChHistory());
        // Category row 1 is RECENTS.
        click(screen.findViewById(R.id.cat_list), 1);
        assertEquals(Arrays.asList("News Two", "News One"), rows(channels, R.id.chan_name));
    }

    @Test
    public void searchListsTheChannelsWhoseNameHoldsTheText() {
        ONExoTvPlayerActivity screen = open(ONExoTvPlayerActivity.class, "television-xhdpi");
        awaitPlaying(screen, stream("101"));
        ListView channels = screen.findViewById(R.id.chan_list);

        screen.findViewById(R.id.search_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty search text only shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.search_ok_button).performClick();
        assertEquals(screen.getString(R.string.no_text_found_to_search), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.search_et)).setText("two");
        dialog.findViewById(R.id.search_ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("News Two"), rows(channels, R.id.chan_name));
    }

    @Test
    public void adultCategoryOpensOnlyWithTheParentalPinAndStaysOutOfRecents() {
        ONExoTvPlayerActivity screen = open(ONExoTvPlayerActivity.class, "television-xhdpi");
        awaitPlaying(screen, stream("101"));
        ListView channels = screen.findViewById(R.id.chan_list);

        // Row 3 is "Adults": it comes after FAVORITE, RECENTS and News.
        click(screen.findViewById(R.id.cat_list), 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pin = dialog.findViewById(R.id.lock_et);
        pin.setText("1234");
        dialog.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(screen.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        // A wrong PIN leaves the channel list empty.
        assertTrue(rows(channels, R.id.chan_name).isEmpty());

        pin.setText("0000");
        dialog.findViewById(R.id.lock_ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("Adult One"), rows(channels, R.id.chan_name));

        click(channels, 0);
        awaitPlaying(screen, stream("201"));
        // Only "News One" is recorded; playing a channel from the locked category adds nothing to
        // history.
        assertEquals(Collections.singletonList(server.url() + "News One"), new HistoryDb(RuntimeEnvironment.getApplication()).getLiveChHistory());
    }

    @Test
    public void ijkClassicScreenPlaysTheFirstChannel() {
        OIjkTvPlayerActivity screen = open(OIjkTvPlayerActivity.class, "television-xhdpi");
        awaitPlaying(screen, stream("101"));
        assertShowsTheLists(screen);
    }

    @Test
    public void ijkNormalScreenPlaysTheFirstChannel() {
        ONIjkTvPlayerActivity screen = open(ONIjkTvPlayerActivity.class, "sw600dp");
        awaitPlaying(screen, stream("101"));
        assertShowsTheLists(screen);
    }

    @Test
    public void vlcNormalScreenPlaysTheFirstChannel() {
        ONVlcTvPlayerActivity screen = open(ONVlcTvPlayerActivity.class, "television-xhdpi");
        awaitPlaying(screen, stream("101"));
        assertShowsTheLists(screen);
    }

    @Test
    public void vlcClassicScreenPlaysTheFirstChannel() {
        OVlcTvPlayerActivity screen = open(OVlcTvPlayerActivity.class, "sw600dp");
        awaitPlaying(screen, stream("101"));
        assertShowsTheLists(screen);
    }

    private static void assertShowsTheLists(Activity screen) {
        // The two fixed rows always come before the portal categories.
        assertEquals(Arrays.asList("FAVORITE", "RECENTS", "News", "Adults"), rows(screen.findViewById(R.id.cat_list), R.id.cat_name));
        assertEquals(Arrays.asList("News One", "News Two"), rows(screen.findViewById(R.id.chan_list), R.id.chan_name));
    }
}
