package com.dalvaria.bobplayerdk;

import static com.dalvaria.bobplayerdk.LivePlayback.click;
import static com.dalvaria.bobplayerdk.LivePlayback.list;
import static com.dalvaria.bobplayerdk.LivePlayback.text;
import static com.dalvaria.bobplayerdk.LivePlayback.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvaria.bobplayerdk.VlcPlayer.VlcMobileLivePlayerActivity;
import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.model.Channel;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui.AppConfig2;

/** Live TV on phones (Xtream): the three players as HomeActivity opens them, with the lists it leaves behind. */
@RunWith(RobolectricTestRunner.class)
public class MobileLiveTvTest {

    /**
     * Both categories are top level (parent_id 0). Adults becomes position 3 after FAVORITE,
     * RECENTS and News.
     */
    private static final String CATEGORIES = "[{\"category_id\":\"1\",\"category_name\":\"News\",\"parent_id\":0},"
            + "{\"category_id\":\"2\",\"category_name\":\"Adults\",\"parent_id\":0}]";
    /**
     * News One and News Two belong to category 1, and Late Show to category 2. None has an
     * archive.
     */
    private static final String STREAMS = "["
            + "{\"num\":1,\"name\":\"News One\",\"stream_id\":101,\"stream_icon\":\"\",\"category_id\":\"1\",\"tv_archive\":0,\"tv_archive_duration\":0},"
            + "{\"num\":2,\"name\":\"News Two\",\"stream_id\":102,\"stream_icon\":\"\",\"category_id\":\"1\",\"tv_archive\":0,\"tv_archive_duration\":0},"
            + "{\"num\":3,\"name\":\"Late Show\",\"stream_id\":201,\"stream_icon\":\"\",\"category_id\":\"2\",\"tv_archive\":0,\"tv_archive_duration\":0}]";

    private TestServer portal;

    @Before
    public void loadPortal() throws Exception {
        // The default answer is an empty guide, so the guide requests made by every screen still
        // succeed.
        portal = new TestServer().on("/player_api.php", "{\"epg_listings\":[]}");
        AppConfig2.serverUser = portal.url();
        AppConfig2.serverPass = portal.url();
        // The stream URL is the portal URL + "/" + portalKey + "/" + deviceId + "/" + stream_id,
        // so 101 gives "<url>/u/p/101".
        AppConfig2.portalKey = "u";
        AppConfig2.deviceId = "p";
        // With the default zone, guide times are shown exactly as written in the listings.
        AppConfig2.timeZone = TimeZone.getDefault().getID();
        LivePlayback.live(CATEGORIES, STREAMS);
    }

    @After
    public void reset() {
        portal.close();
        LivePlayback.reset();
        // The screens keep their favourites store in static fields. Clearing them stops the next
        // test from reusing this one.
        ExoMobileChannelsActivity.favourites = null;
        IjkMobileTvSectionActivity.favoritesStore = null;
        VlcMobileLivePlayerActivity.favouritesStore = null;
    }

    @Test
    public void exoPlaysTheFirstChannelOfTheFirstCategory() {
        ExoMobileChannelsActivity activity = Robolectric.buildActivity(ExoMobileChannelsActivity.class).setup().get();

        assertEquals(List.of("FAVORITE", "RECENTS", "News", "Adults"), texts(list(activity, R.id.cat_list)));
        assertEquals(List.of("News One", "News Two"), names(list(activity, R.id.chan_list)));
        assertEquals(portal.url() + "/u/p/101", activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("1. News One", text(activity, R.id.channel_full_name));
        // Opening the screen alone records the first channel, keyed by portal URL + name.
        assertEquals(List.of(portal.url() + "News One"), new HistoryDb(activity).getLiveChHistory());
    }

    @Test
    public void exoShowsTheChannelAndRetriesWhenTheStreamFails() {
        // The body is not a stream, so playback fails and the screen must retry.
        portal.on("/u/p/101", "not a video");
        ExoMobileChannelsActivity activity = Robolectric.buildActivity(ExoMobileChannelsActivity.class).setup().get();
        View info = activity.findViewById(R.id.channel_info_layout);
        boolean[] shown = {false};

        // the player works on its own thread by the clock: let time pass until the channel is asked for again
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            shown[0] |= info.getVisibility() == View.VISIBLE;
            // A second request for the same stream is the retry.
            return portal.count("/u/p/101") > 1;
        });
        assertTrue(shown[0]);
    }

    @Test
    public void ijkPlaysTheFirstChannelOfTheFirstCategory() {
        // The shadow retriever is keyed by the full stream URL, which must match what the player
        // opens.
        ShadowMediaMetadataRetriever.addMetadata(portal.url() + "/u/p/101", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(portal.url() + "/u/p/101", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        IjkMobileTvSectionActivity activity = Robolectric.buildActivity(IjkMobileTvSectionActivity.class).setup().get();

        assertEquals(List.of("News One", "News Two"), names(list(activity, R.id.chan_list)));
        TestServer.await(() -> "1280 x 720".equals(text(activity, R.id.channel_resolution)));
        assertEquals("1. News One", text(activity, R.id.channel_full_name));
    }

    @Test
    public void vlcPlaysTheFirstChannelOfTheFirstCategory() {
        ShadowMediaMetadataRetriever.addMetadata(portal.url() + "/u/p/101", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(portal.url() + "/u/p/101", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        VlcMobileLivePlayerActivity activity = Robolectric.buildActivity(VlcMobileLivePlayerActivity.class).setup().get();

        assertEquals(List.of("News One", "News Two"), names(list(activity, R.id.chan_list)));
        TestServer.await(() -> "1280 x 720".equals(text(activity, R.id.channel_resolution)));
        assertEquals("1. News One", text(activity, R.id.channel_full_name));
    }

    @Test
    public void nowAndNextComeFromTheShortEpg() throws Exception {
        // Morning News covers today up to 23:58, so it is the current programme for a run before
        // then, and Late News is next.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray listings = new JSONArray()
                .put(programme("Morning News", today + " 00:00:00", today + " 23:58:00"))
                .put(programme("Late News", today + " 23:58:00", today + " 23:59:00"));
        // Replaces the empty default guide for this test only.
        portal.on("/player_api.php", new JSONObject().put("epg_listings", listings).toString());
        IjkMobileTvSectionActivity activity = Robolectric.buildActivity(IjkMobileTvSectionActivity.class).setup().get();
        // the guide is asked for once the channel has played for 0.7 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Titles arrive Base64-encoded and must be shown decoded.
        TestServer.await(() -> "Morning News".equals(text(activity, R.id.channel_full_program)));
        // The start and end are cut to hours and minutes.
        assertEquals("00:00 - 23:58", text(activity, R.id.current_program_date_time));
        assertEquals("Late News", text(activity, R.id.channel_next_full_program));
        // Exactly one request: portalKey and deviceId go in as username and password, with stream
        // 101 and a limit of 50.
        assertEquals(1, portal.count("/player_api.php?username=u&password=p&action=get_short_epg&stream_id=101&limit=50"));
    }

    @Test
    public void longPressAddsAFavouriteThatTheFavouriteListShows() {
        ExoMobileChannelsActivity activity = Robolectric.buildActivity(ExoMobileChannelsActivity.class).setup().get();
        ListView channels = list(activity, R.id.chan_list);

        // Position 1 is News Two. OK confirms adding it.
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, 1, 1);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_okay);
        // Position 0 is FAVORITE.
        list(activity, R.id.cat_list).performItemClick(null, 0, 0);

        // The key is portal URL + channel name.
        assertEquals(List.of(portal.url() + "News Two"), new FavouritesDb(activity).getFavourites());
        assertEquals(List.of("News Two"), names(channels));
    }

    @Test
    public void recentsListTheWatchedChannelsLatestFirst() {
        VlcMobileLivePlayerActivity activity = Robolectric.buildActivity(VlcMobileLivePlayerActivity.class).setup().get();
        ListView channels = list(activity, R.id.chan_list);

        // News One played on opening, so News Two becomes the latest.
        channels.performItemClick(null, 1, 1);
        // Position 1 is RECENTS, shown latest first.
        list(activity, R.id.cat_list).performItemClick(null, 1, 1);

        assertEquals(List.of("News Two", "News One"), names(channels));
    }

    @Test
    public void searchFindsChannelsOfEveryCategory() {
        IjkMobileTvSectionActivity activity = Robolectric.buildActivity(IjkMobileTvSectionActivity.class).setup().get();

        activity.findViewById(R.id.live_search_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty query only shows a toast.
        click(dialog, R.id.search_ok_button);
        assertEquals(activity.getString(R.string.no_text_found_to_search), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.search_et)).setText("show");
        click(dialog, R.id.search_ok_button);

        assertEquals(List.of("Late Show"), names(list(activity, R.id.chan_list)));
    }

    @Test
    public void adultCategoryOpensOnlyWithTheParentalPin() {
        VlcMobileLivePlayerActivity activity = Robolectric.buildActivity(VlcMobileLivePlayerActivity.class).setup().get();
        ListView channels = list(activity, R.id.chan_list);

        // Position 3 is Adults.
        list(activity, R.id.cat_list).performItemClick(null, 3, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.lock_et)).setText("1234");
        click(dialog, R.id.lock_ok_button);
        assertEquals(activity.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(names(channels).isEmpty());

        ((EditText) dialog.findViewById(R.id.lock_et)).setText(AppConfig2.pinCode);
        click(dialog, R.id.lock_ok_button);
        assertEquals(List.of("Late Show"), names(channels));
    }

    /**
     * The title is Base64-encoded, as the short guide delivers it, so the screen has to decode it.
     */
    private static JSONObject programme(String title, String start, String end) throws Exception {
        return new JSONObject()
                .put("title", Base64.getEncoder().encodeToString(title.getBytes(StandardCharsets.UTF_8)))
                .put("description", "")
                .put("start", start)
                .put("end", end);
    }

    /**
     * Xtream lists hold Channel objects, so any other item type fails the cast.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Channel) adapter.getItem(i)).name);
        }
        return names;
    }
}
