package com.dalvaria.bobplayerdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import app.model.ExtraInfo;
import app.storage.HistoryDb;

import com.dalvaria.bobplayerdk.VlcPlayer.VlcMobileTvSeriesPlayerActivity;
import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Job 14: series on a phone, from the grid through the detail screen to the chosen series player; series sort. */
@RunWith(RobolectricTestRunner.class)
public class TvSeriesMobileActivityTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // Only series-info requests are answered; any other request gets null.
        server = new TestServer().on("/player_api.php", call -> call.body.contains("action=get_series_info") ? VodFixture.SERIES_INFO : null);
        VodFixture.login(server);
        VodFixture.series();
    }

    @After
    public void tearDown() {
        server.close();
        VodFixture.reset();
    }

    @Test
    public void pickedEpisodePlaysInTheChosenSeriesPlayer() {
        // "vodvlcplayer" selects the VLC series player, which the test checks below.
        VodFixture.app().getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", "vodvlcplayer").commit();
        TvSeriesMobileActivity series = Robolectric.buildActivity(TvSeriesMobileActivity.class).setup().get();

        ((GridView) series.findViewById(R.id.vod_chan_list)).performItemClick(null, 0, 0);
        Intent detailIntent = shadowOf(series).getNextStartedActivity();
        assertEquals(TvSeriesMobileDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        TvSeriesMobileDetailActivity detail = Robolectric.buildActivity(TvSeriesMobileDetailActivity.class, detailIntent).setup().get();
        ListView episodes = detail.findViewById(R.id.episodes_lv);
        TestServer.await(() -> episodes.getAdapter() != null);
        // Series info must be the first request the server records after login setup.
        assertTrue(server.calls.get(0).body.contains("action=get_series_info"));
        assertEquals(2, episodes.getAdapter().getCount());

        episodes.performItemClick(null, 1, 1);
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(VlcMobileTvSeriesPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.url() + "/series/u/p/9002.mp4", play.getStringExtra("url"));
        // Series title, season number and episode title are joined with no separators: "Harbour
        // Cops" + "1" + "Low Tide".
        assertEquals("Harbour Cops1Low Tide", play.getStringExtra("name"));
        assertEquals(1, play.getIntExtra("seasonNameNumberIs", 0));
        // epPos is the zero-based list position that was clicked.
        assertEquals(1, play.getIntExtra("epPos", -1));
        // The history key is the server URL joined with series id 301, with no separator.
        assertTrue(new HistoryDb(detail).getSeriesHistory().contains(server.url() + "301"));
    }

    @Test
    public void sortDialogStoresLatestFirstAndSortsTheGrid() throws Exception {
        // two added the same day, at 09:40 and at 13:40
        for (int hour : new int[] {9, 13}) {
            // Both shows are added on the same day at different hours, so sorting by date alone
            // would not order them. Sorting by time puts 13:40 above 09:40.
            long added = LocalDateTime.of(2024, 3, 5, hour, 40).atZone(ZoneId.systemDefault()).toEpochSecond();
            ExtraInfo.parse(new JSONObject().put("name", "Day Show " + hour).put("series_id", 310 + hour).put("category_id", "7")
                    .put("last_modified", added), Calendar.getInstance(Locale.ENGLISH));
        }
        TvSeriesMobileActivity series = Robolectric.buildActivity(TvSeriesMobileActivity.class).setup().get();
        // Unsorted, the grid lists the fixture series first and then the two parsed here, in parse
        // order.
        assertEquals(List.of("Harbour Cops", "Dock Nine", "Day Show 9", "Day Show 13"), names(series));

        series.findViewById(R.id.sort_btn).performClick();
        // The second option stores "stb_series_sort_latest" and reorders the grid at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.p2_checkbox).performClick();

        assertEquals("stb_series_sort_latest", series.getSharedPreferences("stb_series_sort_Pref", 0).getString("stb_series_sort_Pref_name", null));
        assertEquals(List.of("Day Show 13", "Day Show 9", "Dock Nine", "Harbour Cops"), names(series));
    }

    private static List<String> names(TvSeriesMobileActivity series) {
        GridView grid = series.findViewById(R.id.vod_chan_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((ExtraInfo) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }
}
