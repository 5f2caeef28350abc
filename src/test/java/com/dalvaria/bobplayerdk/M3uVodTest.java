package com.dalvaria.bobplayerdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import app.model.ListItem;
import app.storage.HistoryDb;
import app.ui.AppConfig2;

import com.dalvaria.bobplayerdk.M3uVod.M3uMoviesActivity;
import com.dalvaria.bobplayerdk.M3uVod.M3uMoviesMobileActivity;
import com.dalvaria.bobplayerdk.M3uVod.M3uTvSeriesActivity;
import com.dalvaria.bobplayerdk.M3uVod.M3uTvSeriesMobileActivity;
import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 16: the movie and series screens of an M3U playlist start the chosen player with the item's own URL. */
@RunWith(RobolectricTestRunner.class)
public class M3uVodTest {

    /**
     * One live entry, two movies in separate groups, and two series groups: Coast with two
     * episodes and Ridge with one. Each second group (Docs, Ridge) therefore holds exactly one
     * item.
     */
    private static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-name=\"News\" tvg-logo=\"\" group-title=\"Live\",News\n"
            + "http://host.invalid/live/u/p/1.ts\n"
            + "#EXTINF:-1 tvg-name=\"Night Train\" tvg-logo=\"\" group-title=\"Films\",Night Train\n"
            + "http://host.invalid/movie/u/p/41.mp4\n"
            + "#EXTINF:-1 tvg-name=\"Deep Sea\" tvg-logo=\"\" group-title=\"Docs\",Deep Sea\n"
            + "http://host.invalid/movie/u/p/42.mp4\n"
            + "#EXTINF:-1 tvg-name=\"Coast S01E01\" tvg-logo=\"\" group-title=\"Coast\",Coast S01E01\n"
            + "http://host.invalid/series/u/p/51.mp4\n"
            + "#EXTINF:-1 tvg-name=\"Coast S01E02\" tvg-logo=\"\" group-title=\"Coast\",Coast S01E02\n"
            + "http://host.invalid/series/u/p/52.mp4\n"
            + "#EXTINF:-1 tvg-name=\"Ridge S01E01\" tvg-logo=\"\" group-title=\"Ridge\",Ridge S01E01\n"
            + "http://host.invalid/series/u/p/61.mp4\n";

    @Before
    public void setUp() throws Exception {
        // Every test starts from this playlist.
        VodFixture.m3u(PLAYLIST);
    }

    @After
    public void tearDown() {
        VodFixture.reset();
    }

    @Test
    public void tvMovieScreenPlaysTheMovieInTheIjkBoxPlayer() {
        // Qualifiers must be set before the activity is built so that it inflates the television
        // resources.
        RuntimeEnvironment.setQualifiers("television-xhdpi");
        VodFixture.tv();
        // The stored preference picks which player class the click starts.
        player("vodijkplayer");
        M3uMoviesActivity movies = Robolectric.buildActivity(M3uMoviesActivity.class).setup().get();

        // The title is checked first, so a wrong position fails on the title rather than on the
        // intent.
        Intent play = pick(movies, 0, "Night Train");

        assertEquals(IjkBoxPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://host.invalid/movie/u/p/41.mp4", play.getStringExtra("url"));
        // Movies carry "abnormal" here, and series carry "abnormal_series".
        assertEquals("abnormal", play.getStringExtra("portal"));
        // The key is serverUser + title. contains is used because other entries may be present.
        assertTrue(new HistoryDb(movies).getVodHistory().contains(AppConfig2.serverUser + "Night Train"));
    }

    @Test
    public void phoneMovieScreenPlaysTheMovieInTheVlcPlayer() {
        // Without qualifiers the default configuration applies, so the phone screen is used.
        player("vodvlcplayer");
        M3uMoviesMobileActivity movies = Robolectric.buildActivity(M3uMoviesMobileActivity.class).setup().get();

        Intent play = pick(movies, 0, "Night Train");

        assertEquals(VlcMoviesMobileActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://host.invalid/movie/u/p/41.mp4", play.getStringExtra("url"));
        assertEquals("vod", play.getStringExtra("vodOrSeries"));
    }

    @Test
    public void tvSeriesScreenPlaysTheEpisodeInTheExoPlayer() {
        RuntimeEnvironment.setQualifiers("television-xhdpi");
        VodFixture.tv();
        // No player preference is written in this test, and the Exo player is expected.
        M3uTvSeriesActivity series = Robolectric.buildActivity(M3uTvSeriesActivity.class).setup().get();

        Intent play = pick(series, 1, "Coast S01E02");

        assertEquals(ExoMoviesMobilePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://host.invalid/series/u/p/52.mp4", play.getStringExtra("url"));
        assertEquals("abnormal_series", play.getStringExtra("portal"));
    }

    @Test
    public void phoneSeriesScreenPlaysTheEpisodeInTheIjkSeriesPlayer() {
        player("vodijkplayer");
        M3uTvSeriesMobileActivity series = Robolectric.buildActivity(M3uTvSeriesMobileActivity.class).setup().get();

        Intent play = pick(series, 0, "Coast S01E01");

        assertEquals(IjkSeriesMobilePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://host.invalid/series/u/p/51.mp4", play.getStringExtra("url"));
        assertEquals("series", play.getStringExtra("vodOrSeries"));
        // A default of -1 makes a missing extra fail. 0 is the first episode's index.
        assertEquals(0, play.getIntExtra("epPos", -1));
        assertTrue(new HistoryDb(series).getSeriesHistory().contains(AppConfig2.serverUser + "Coast S01E01"));
    }

    @Test
    public void tvMovieGroupSelectedWithTheRemoteShowsItsMovies() {
        M3uMoviesActivity movies = remoteDriven(M3uMoviesActivity.class);

        assertEquals("Deep Sea", titleAfterSelecting(movies, 3));
    }

    @Test
    public void tvSeriesGroupSelectedWithTheRemoteShowsItsEpisodes() {
        M3uTvSeriesActivity series = remoteDriven(M3uTvSeriesActivity.class);

        assertEquals("Ridge S01E01", titleAfterSelecting(series, 3));
    }

    /** A TV box is driven with the D-pad, so its screens are not in touch mode and selection moves with the keys. */
    private static <T extends Activity> T remoteDriven(Class<T> screen) {
        RuntimeEnvironment.setQualifiers("television-xhdpi");
        VodFixture.tv();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String titleAfterSelecting(Activity screen, int group) {
        ListView groups = screen.findViewById(R.id.cat_list);
        GridView grid = screen.findViewById(R.id.vod_chan_list);
        // where onCreate puts the selection; the test host drops it while the list is not yet attached
        groups.setSelection(2);
        // Lets the posted work for the first selection run before the group is changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Group 3 is the second group: Docs for movies, Ridge for series.
        groups.setSelection(group);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The grid is refilled later. Each of these groups holds exactly one item.
        TestServer.await(() -> grid.getAdapter().getCount() == 1);
        return ((ListItem) grid.getAdapter().getItem(0)).title;
    }

    private static Intent pick(Activity screen, int position, String title) {
        GridView grid = screen.findViewById(R.id.vod_chan_list);
        assertEquals(title, ((ListItem) grid.getAdapter().getItem(position)).title);
        grid.performItemClick(null, position, position);
        // Robolectric returns null when the click started nothing, and the caller's assertions
        // then fail.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void player(String name) {
        // commit() writes synchronously, so the value is stored before the screen is built. Mode 0
        // is MODE_PRIVATE.
        VodFixture.app().getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", name).commit();
    }
}
