package com.dalvaria.bobplayerdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;

import app.model.Category;
import app.model.Channel;
import app.model.EpgEvent;
import app.ui.AppConfig2;
import app.ui.PlaybackState;

/** Catch-up TV: archive channels -> archived days and programmes -> the player on the timeshift URL. */
@RunWith(RobolectricTestRunner.class)
public class CatchUpTest {

    private TestServer portal;

    @Before
    public void portal() throws Exception {
        portal = new TestServer();
        // Both values point at the loopback server. The timeshift URL asserted below starts with
        // portal.url().
        AppConfig2.serverUser = portal.url();
        AppConfig2.serverPass = portal.url();
        // portalKey and deviceId become the "u" and "p" path segments of the timeshift URL.
        AppConfig2.portalKey = "u";
        AppConfig2.deviceId = "p";
        // The portal zone is set to the JVM default, so the listed times and the dates shown are
        // in the same zone.
        AppConfig2.timeZone = TimeZone.getDefault().getID();
        // categories and streams as HomeActivity.fetchLiveCategories / fetchLiveStreams leave them
        Category news = new Category();
        news.categoryId = "1";
        news.categoryName = "News";
        // The category is registered by id, because the channels refer to it through category_id
        // "1".
        Category.categoriesById.put("1", news);
        // Only this channel has tv_archive 1, so the catch-up grid holds exactly one item. Its 3
        // archive days become the duration extra of 72 (3 × 24 hours).
        Channel.fromJson(new JSONObject("{\"num\":1,\"name\":\"News One\",\"stream_id\":101,\"stream_icon\":\"\",\"category_id\":\"1\","
                + "\"tv_archive\":1,\"tv_archive_duration\":3}"));
        Channel.fromJson(new JSONObject("{\"num\":2,\"name\":\"No Archive\",\"stream_id\":102,\"stream_icon\":\"\",\"category_id\":\"1\","
                + "\"tv_archive\":0,\"tv_archive_duration\":0}"));
    }

    @After
    public void reset() {
        portal.close();
        // Channels, archive days and the playback queue are static, so they are emptied between
        // tests.
        LivePlayback.reset();
        EpgEvent.archiveDays.clear();
        PlaybackState.queue.clear();
    }

    /**
     * Titles and descriptions go out Base64-encoded, so the player showing "Late News" proves they
     * were decoded.
     */
    private static JSONObject listing(String id, String title, String start, String end, String archive) throws Exception {
        Base64.Encoder b64 = Base64.getEncoder();
        return new JSONObject().put("id", id).put("title", b64.encodeToString(title.getBytes(StandardCharsets.UTF_8)))
                .put("description", b64.encodeToString("".getBytes(StandardCharsets.UTF_8)))
                .put("start", start).put("end", end).put("has_archive", archive);
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is taken to be a TextView.
            texts.add(((TextView) adapter.getView(i, null, list)).getText().toString());
        }
        return texts;
    }

    @Test
    public void archivedProgrammePlaysFromTheTimeshiftUrl() throws Exception {
        // Three archive days are listed oldest first, and the newest day is open at start. Its
        // only archived programme is Late News, because Live Now has has_archive 0.
        String listings = new JSONObject().put("epg_listings", new JSONArray()
                .put(listing("1", "Late News", "2024-03-10 20:00:00", "2024-03-10 20:45:00", "1"))
                .put(listing("2", "Morning", "2024-03-09 08:00:00", "2024-03-09 09:00:00", "1"))
                .put(listing("3", "Old Film", "2024-02-28 21:00:00", "2024-02-28 23:00:00", "1"))
                .put(listing("4", "Live Now", "2024-03-10 21:00:00", "2024-03-10 22:00:00", "0"))).toString();
        // Only the get_simple_data_table request gets the listings, and the handler returns null
        // for anything else.
        portal.on("/player_api.php", call -> call.body.contains("action=get_simple_data_table") ? listings : null);

        CatchUpTvActivity channels = Robolectric.buildActivity(CatchUpTvActivity.class).setup().get();
        GridView grid = channels.findViewById(R.id.chan_list);
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        Intent epgIntent = shadowOf(channels).getNextStartedActivity();
        assertEquals(EpgListingsActivity.class.getName(), epgIntent.getComponent().getClassName());
        assertEquals("101", epgIntent.getStringExtra("chid"));
        assertEquals(72, epgIntent.getIntExtra("duration", 0));

        EpgListingsActivity epg = Robolectric.buildActivity(EpgListingsActivity.class, epgIntent).setup().get();
        ListView days = epg.findViewById(R.id.day_list);
        // The listings load off the main thread, and the day adapter is set only once they arrive.
        TestServer.await(() -> days.getAdapter() != null);
        assertTrue(portal.calls.get(0).body.contains("stream_id=101"));
        assertEquals(List.of("28 February 2024", "09 March 2024", "10 March 2024"), texts(days));
        ListView programmes = epg.findViewById(R.id.catchup_program_list);
        assertEquals(1, programmes.getAdapter().getCount());

        shadowOf(programmes).performItemClick(0);
        Intent play = shadowOf(epg).getNextStartedActivity();
        assertEquals(IjkVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The URL is /timeshift/<portalKey>/<deviceId>/<minutes>/<start as
        // yyyy-MM-dd:HH-mm>/<stream_id>.ts. 20:00 to 20:45 gives 45.
        assertEquals(portal.url() + "/timeshift/u/p/45/2024-03-10:20-00/101.ts", play.getStringExtra("url"));

        IjkVideoPlayerActivity player = Robolectric.buildActivity(IjkVideoPlayerActivity.class, play).setup().get();
        // The main looper is idled so that posted UI work, such as the name label, runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Late News", player.nameLabel.getText().toString());
        assertEquals(play.getStringExtra("url"), player.streamUrl);
    }

    @Test
    public void choosingAnotherDayListsItsProgrammes() throws Exception {
        String listings = new JSONObject().put("epg_listings", new JSONArray()
                .put(listing("1", "Late News", "2024-03-10 20:00:00", "2024-03-10 20:45:00", "1"))
                .put(listing("2", "Morning", "2024-03-09 08:00:00", "2024-03-09 09:00:00", "1"))
                .put(listing("3", "Noon", "2024-03-09 12:00:00", "2024-03-09 12:30:00", "1"))).toString();
        portal.on("/player_api.php", listings);
        Intent intent = new Intent().putExtra("chid", "101").putExtra("logo", "").putExtra("duration", 72);
        EpgListingsActivity epg = Robolectric.buildActivity(EpgListingsActivity.class, intent).setup().get();
        ListView days = epg.findViewById(R.id.day_list);
        TestServer.await(() -> days.getAdapter() != null);

        // Day 0 is 09 March, the older of the two days. It holds Morning and Noon.
        shadowOf(days).performItemClick(0);
        ListView programmes = epg.findViewById(R.id.catchup_program_list);
        assertEquals(2, programmes.getAdapter().getCount());
        shadowOf(programmes).performItemClick(1);

        // Noon runs 12:00 to 12:30, which gives 30 minutes and the start 2024-03-09:12-00.
        assertEquals(portal.url() + "/timeshift/u/p/30/2024-03-09:12-00/101.ts", shadowOf(epg).getNextStartedActivity().getStringExtra("url"));
    }
}
