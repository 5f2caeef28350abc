package com.dalvaria.bobplayerdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import app.model.Episode;
import app.model.ExtraInfo;
import app.storage.HistoryDb;

import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Job 13: series on a TV box, from the grid through seasons and episodes to the series player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television-xhdpi")
public class TvSeriesOneActivityTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // Only series-info requests get a body here. The series grid itself comes from
        // VodFixture.series(), not from the server.
        server = new TestServer().on("/player_api.php", call -> call.body.contains("action=get_series_info") ? VodFixture.SERIES_INFO : null);
        // This has to run before any activity is built, so that the screens already see a TV box
        // when they are created.
        VodFixture.tv();
        VodFixture.login(server);
        VodFixture.series();
    }

    @After
    public void tearDown() {
        server.close();
        VodFixture.reset();
    }

    @Test
    public void pickedEpisodeOfAnotherSeasonPlaysItsSeriesUrl() {
        TvSeriesOneActivity series = Robolectric.buildActivity(TvSeriesOneActivity.class).setup().get();
        GridView grid = series.findViewById(R.id.vod_chan_list);
        // Item 0 is the first entry of VodFixture.SERIES, series 301.
        assertEquals("Harbour Cops", ((ExtraInfo) grid.getAdapter().getItem(0)).name);

        grid.performItemClick(null, 0, 0);
        Intent detailIntent = shadowOf(series).getNextStartedActivity();
        assertEquals(TvSeriesM3uDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals("301", detailIntent.getStringExtra("series_stream_id"));

        TvSeriesM3uDetailActivity detail = Robolectric.buildActivity(TvSeriesM3uDetailActivity.class, detailIntent).setup().get();
        ListView seasons = detail.findViewById(R.id.seasons_lv);
        ListView episodes = detail.findViewById(R.id.episodes_lv);
        // The detail screen fetches the series info from the server, so its lists fill only after
        // that reply arrives.
        TestServer.await(() -> episodes.getAdapter() != null);
        assertTrue(server.calls.get(0).body.contains("series_id=301"));
        assertEquals(2, seasons.getAdapter().getCount());
        assertEquals(2, episodes.getAdapter().getCount());

        // Index 1 is season "2" of SERIES_INFO, which holds one episode: 9101, "Return", mkv.
        // getView with no recycled row builds a real row to pass as the clicked view.
        View secondSeason = seasons.getAdapter().getView(1, null, seasons);
        seasons.performItemClick(secondSeason, 1, 1);
        assertEquals(1, episodes.getAdapter().getCount());
        assertEquals("Return", ((Episode) episodes.getAdapter().getItem(0)).title);

        episodes.performItemClick(null, 0, 0);
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExoMoviesMobilePlayerActivity.class.getName(), play.getComponent().getClassName());
        // The URL is the stream host, then /series/, then portalKey "u" and deviceId "p" from
        // VodFixture.login, then id.extension, which gives 9101.mkv.
        assertEquals(server.url() + "/series/u/p/9101.mkv", play.getStringExtra("url"));
        assertEquals("series", play.getStringExtra("vodOrSeries"));
        // This is the season's name, 2, not its list index, 1.
        assertEquals(2, play.getIntExtra("seasonNameNumberIs", 0));
        assertEquals(0, play.getIntExtra("epPos", -1));
        assertEquals("301", play.getStringExtra("series_stream_id"));
        // The history entry is serverUser followed by the series id, and login sets serverUser to
        // server.url().
        assertTrue(new HistoryDb(detail).getSeriesHistory().contains(server.url() + "301"));
    }

    @Test
    public void seriesSelectedWithTheRemoteShowsItsInfoBesideTheGrid() {
        // Outside touch mode, setSelection counts as a selection a remote would make, which is
        // what fills the info panel.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        TvSeriesOneActivity series = Robolectric.buildActivity(TvSeriesOneActivity.class).setup().get();

        ((GridView) series.findViewById(R.id.vod_chan_list)).setSelection(0);
        // Runs the work posted on selection before waiting for the network reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.await(() -> "H. Arbour".contentEquals(series.director.getText()));

        assertTrue(server.calls.get(0).body.contains("series_id=301"));
        assertEquals("Harbour Cops", series.movieName.getText().toString());
    }
}
