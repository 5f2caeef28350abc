package com.dalvaria.bobplayerdk;

import static com.dalvaria.bobplayerdk.LivePlayback.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.ui.ConfigHolder;
import app.ui.PlaybackState;
import app.ui.StalkerProtocol;

/** The Stalker-portal VOD browser and the catch-up Exo player that reports to the same portal. */
@RunWith(RobolectricTestRunner.class)
public class StalkerVodTest {

    /**
     * "Night" has censored=1, so opening it needs the portal PIN. The "*" entry is the "All"
     * category the browser opens first.
     */
    private static final String CATEGORIES = "{\"js\":[{\"id\":\"*\",\"title\":\"All\",\"alias\":\"*\",\"censored\":0},"
            + "{\"id\":\"5\",\"title\":\"Action\",\"alias\":\"action\",\"censored\":0},"
            + "{\"id\":\"9\",\"title\":\"Night\",\"alias\":\"night\",\"censored\":1}]}";

    private TestServer portal;

    /**
     * The id sets both the stream path in cmd and the screenshot path, so ids must be unique per
     * response.
     */
    private static String movie(String id, String category, String name) {
        return "{\"id\":\"" + id + "\",\"cmd\":\"ffmpeg http://media/" + id + ".mp4\",\"category_id\":\"" + category + "\",\"name\":\"" + name
                + "\",\"description\":\"\",\"screenshot_uri\":\"/img/" + id + ".jpg\",\"added\":\"2020-01-05 10:00:00\",\"censored\":\"0\","
                + "\"protocol\":\"custom\"}";
    }

    @Before
    public void portal() throws Exception {
        // Routes are checked in order. The category=9 and search routes must come before the
        // generic get_ordered_list route, or that route would answer them with the two-film list.
        portal = new TestServer().on("/portal.php", call -> {
            String q = call.uri;
            if (q.contains("action=handshake")) return "{\"js\":{\"token\":\"TOKEN1\"}}";
            // The profile PIN "1234" replaces the default. lockedCategoryOpensOnlyWithThePortalPin
            // depends on this value.
            if (q.contains("action=get_profile")) return "{\"js\":{\"status\":0,\"parent_password\":\"1234\"}}";
            if (q.contains("action=get_categories")) return CATEGORIES;
            if (q.contains("action=get_ordered_list&category=9")) {
                return "{\"js\":{\"total_items\":1,\"max_page_items\":14,\"data\":[" + movie("901", "9", "Night Film") + "]}}";
            }
            if (q.contains("&search=Film%20B")) {
                return "{\"js\":{\"total_items\":1,\"max_page_items\":14,\"data\":[" + movie("502", "5", "Film B") + "]}}";
            }
            if (q.contains("action=get_ordered_list")) {
                return "{\"js\":{\"total_items\":2,\"max_page_items\":14,\"data\":[" + movie("501", "5", "Film A") + ","
                        + movie("502", "5", "Film B") + "]}}";
            }
            if (q.contains("action=log")) return "{\"js\":true}";
            return null;
        });
        // The portal URL is set and the token cleared, so the browser must run the handshake and
        // store TOKEN1 itself.
        ConfigHolder.secondValue = portal.url();
        ConfigHolder.firstValue = null;
    }

    @After
    public void reset() {
        portal.close();
        ConfigHolder.firstValue = null;
        ConfigHolder.secondValue = null;
        StalkerProtocol.lastError = 0;
        // "0000" is the default PIN. Restoring it means a later test does not start with this
        // portal's PIN.
        StalkerProtocol.parentPassword = "0000";
        PlaybackState.seasons.clear();
        PlaybackState.pendingItems.clear();
        VodFixture.clearPortalVod();
    }

    private MoviesActivity loadedBrowser() {
        MoviesActivity movies = Robolectric.buildActivity(MoviesActivity.class).setup().get();
        // An adapter alone is not enough: a load may still be running until loading turns false.
        TestServer.await(() -> movies.vodChannelList.getAdapter() != null && !movies.loading);
        return movies;
    }

    @Test
    public void portalSessionOpensAndTheFirstCategoryIsListed() {
        MoviesActivity movies = loadedBrowser();

        assertEquals("TOKEN1", ConfigHolder.firstValue);
        assertTrue(portal.count("action=get_ordered_list&category=*&p=1") > 0);
        assertEquals(List.of("All", "Action", "Night"), rows(movies.categoryList, R.id.label));
        assertEquals(List.of("Film A", "Film B"), rows(movies.vodChannelList, R.id.label));
        assertEquals("1234", StalkerProtocol.parentPassword);
    }

    @Test
    public void lockedCategoryOpensOnlyWithThePortalPin() {
        MoviesActivity movies = loadedBrowser();
        shadowOf(movies.categoryList).performItemClick(2);
        Dialog pin = ShadowDialog.getLatestDialog();
        EditText pinField = pin.findViewById(R.id.lock_et);

        // The default PIN must be rejected once the profile has replaced it with "1234". The
        // dialog stays open.
        pinField.setText("0000");
        pin.findViewById(R.id.lock_ok_button).performClick();
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isShowing());

        pinField.setText("1234");
        pin.findViewById(R.id.lock_ok_button).performClick();
        TestServer.await(() -> !movies.loading);
        // The dismissal and the list update are posted to the main looper, so it must run before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(pin.isShowing());
        assertEquals(List.of("Night Film"), rows(movies.vodChannelList, R.id.label));
    }

    @Test
    public void searchListsThePortalMatches() {
        MoviesActivity movies = loadedBrowser();

        // Search runs on text change alone; the query is never submitted.
        movies.searchView.setQuery("Film B", false);
        TestServer.await(() -> !movies.loading && portal.count("&search=Film%20B") > 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Film B"), rows(movies.vodChannelList, R.id.label));
    }

    @Test
    public void catchUpExoPlayerPlaysTheUrlAndReportsToThePortal() {
        // The token is preset because this test opens the player without the browser's handshake.
        ConfigHolder.firstValue = "TOKEN1";
        String url = portal.url() + "/media/501.mp4";
        Intent intent = new Intent().putExtra("url", url).putExtra("name", "Film A").putExtra("orgName", "Film A").putExtra("vId", 501);
        ActivityController<CatchUpExoPlayerActivity> controller = Robolectric.buildActivity(CatchUpExoPlayerActivity.class, intent).setup();
        CatchUpExoPlayerActivity player = controller.get();

        assertEquals(url, player.player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("Film A", player.vodNameView.getText().toString());
        TestServer.await(() -> portal.count("real_action=play") > 0);
        // The play report carries the stream URL percent-encoded as param and the vId extra as
        // content_id.
        assertTrue(portal.count("real_action=play&param=" + Uri.encode(url) + "&content_id=501") > 0);

        // Pausing the activity must send a stop report to the portal.
        controller.pause();
        TestServer.await(() -> portal.count("real_action=stop") > 0);
    }
}
