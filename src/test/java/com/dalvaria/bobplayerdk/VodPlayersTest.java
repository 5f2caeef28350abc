package com.dalvaria.bobplayerdk;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import app.model.IdName;
import app.storage.RecentWatchDatabase;
import app.ui.RecentDb;

import com.dalvaria.bobplayerdk.VlcPlayer.VlcMobileTvSeriesPlayerActivity;
import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.time.Duration;

/** Jobs 19 and 26: the movie and episode players as the detail screens start them: resume, next item, tracks. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayersTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // The vod_id=12 check has to come before the general get_vod_info one, or movie 12 would
        // get Beta Run's info.
        server = new TestServer().on("/player_api.php", call -> {
            if (call.body.contains("action=get_series_info")) {
                return VodFixture.SERIES_INFO;
            }
            if (call.body.contains("vod_id=12")) {
                // replace silently changes nothing if this exact text stops matching VOD_INFO, and
                // movie 12 would then come back as stream 11.
                return VodFixture.VOD_INFO.replace("\"stream_id\":11,\"name\":\"Beta Run\"", "\"stream_id\":12,\"name\":\"Alpha Strike\"");
            }
            // Any other call gets no fixture body.
            return call.body.contains("action=get_vod_info") ? VodFixture.VOD_INFO : null;
        });
        VodFixture.login(server);
        VodFixture.movies();
        VodFixture.series();
    }

    @After
    public void tearDown() {
        server.close();
        VodFixture.reset();
    }

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void boxPlayerKeepsThePlaceLeftAndResumesThere() {
        VodFixture.tv();
        String url = server.url() + "/movie/u/p/11.mkv";
        // The metadata is keyed by the exact URL the player opens. 6000000 ms is 100 minutes,
        // which matches the 01:40:00 duration.
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_DURATION, "6000000");
        IjkBoxPlayerActivity first = start(IjkBoxPlayerActivity.class, movieIntent("vodijkplayer"));
        assertEquals(url, first.getIntent().getStringExtra("url"));
        // Two minutes of playback, so the saved place should be at least 120000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        first.findViewById(R.id.movie_back).performClick();
        // Confirming the exit dialog is what stores the place.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_ok_button).performClick();
        // The place is stored under the movie name, as milliseconds in a string.
        long saved = Long.parseLong(new RecentWatchDatabase(first).getTime("Beta Run"));
        assertTrue(String.valueOf(saved), saved >= 120000);

        IjkBoxPlayerActivity second = start(IjkBoxPlayerActivity.class, movieIntent("vodijkplayer"));
        Dialog resume = ShadowDialog.getLatestDialog();
        assertTrue(resume.isShowing());
        resume.findViewById(R.id.dialog_resume).performClick();
        assertTrue(second.player.getCurrentPosition() >= saved);
    }

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void boxPlayerPlaysOnFromThePlaceLeftAfterGoingHome() {
        VodFixture.tv();
        String url = server.url() + "/movie/u/p/11.mkv";
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_DURATION, "6000000");
        ActivityController<IjkBoxPlayerActivity> screen = Robolectric.buildActivity(IjkBoxPlayerActivity.class, movieIntent("vodijkplayer")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        // Stopped for one minute: if playback ran on while away, the position would be at least
        // 180000 and fail the upper bound of 130000.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        screen.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        IjkBoxPlayerActivity player = screen.get();
        long position = player.player.getCurrentPosition();
        assertTrue(player.player.isPlaying());
        assertTrue(String.valueOf(position), position >= 120000 && position < 130000);
    }

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void boxPlayerNextButtonPlaysTheNextMovieOfTheGrid() {
        VodFixture.tv();
        // Building the grid fills MoviesOneActivity.movieList, which the next button walks. Beta
        // Run is mIndex 0, so next is index 1, Alpha Strike.
        Robolectric.buildActivity(MoviesOneActivity.class).setup();
        IjkBoxPlayerActivity player = start(IjkBoxPlayerActivity.class, movieIntent("vodijkplayer"));

        player.findViewById(R.id.next_icon).performClick();
        // The next movie's info is fetched over the network before the new player starts.
        TestServer.await(() -> shadowOf(player).peekNextStartedActivity() != null);

        assertTrue(server.calls.get(server.calls.size() - 1).body.contains("vod_id=12"));
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(IjkBoxPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.url() + "/movie/u/p/12.mkv", next.getStringExtra("url"));
        assertEquals("Alpha Strike", next.getStringExtra("name"));
        assertEquals(1, next.getIntExtra("mIndex", -1));
    }

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void boxPlayerMenuListsTheAudioTracksAndSwitchingKeepsThePlace() {
        VodFixture.tv();
        String url = server.url() + "/movie/u/p/11.mkv";
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_DURATION, "6000000");
        // The metadata includes an audio track, so the player sees exactly one.
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_HAS_AUDIO, "yes");
        IjkBoxPlayerActivity player = start(IjkBoxPlayerActivity.class, movieIntent("vodijkplayer"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ListView tracks = ShadowDialog.getLatestDialog().findViewById(R.id.series_ep_listview);
        // Exactly one entry in the menu, for the single audio track.
        assertEquals(1, tracks.getAdapter().getCount());
        tracks.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(player.player.isPlaying());
        // After 30 s of playback, switching tracks must not restart from 0.
        assertTrue(String.valueOf(player.player.getCurrentPosition()), player.player.getCurrentPosition() >= 30000);
    }

    @Test
    public void exoPlayerLoadsTheMovieUrl() {
        start(ExoMoviesMobilePlayerActivity.class, movieIntent("vodexoplayer"));

        // This only checks that the player asked the server for the file.
        TestServer.await(() -> server.count("/movie/u/p/11.mkv") > 0);
    }

    @Test
    public void vlcPlayerMenuListsTheAudioTracksOfTheMovie() {
        String url = server.url() + "/movie/u/p/11.mkv";
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_DURATION, "6000000");
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_HAS_AUDIO, "yes");
        VlcMoviesMobileActivity player = start(VlcMoviesMobileActivity.class, movieIntent("vodvlcplayer"));

        // The view argument is not used by the call this test relies on, so null is passed.
        player.languageOptions(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.audio_track_bt).performClick();

        ListView tracks = ShadowDialog.getLatestDialog().findViewById(R.id.series_ep_listview);
        // The list holds one more entry than there are tracks. The track itself is entry 1.
        assertEquals(2, tracks.getAdapter().getCount());
        assertEquals("Track 1", ((IdName) tracks.getAdapter().getItem(1)).name);
    }

    @Test
    public void mobilePlayerForgetsTheResumePlaceOfAMovieWatchedToTheEnd() {
        String url = server.url() + "/movie/u/p/11.mkv";
        // A 90 s movie resumed at 30 s reaches its end within the 61 s idled below.
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_DURATION, "90000");
        new RecentDb(VodFixture.app()).insertRecent("Beta Run", "30000");
        IjkMoviesMobilePlayerActivity player = start(IjkMoviesMobilePlayerActivity.class, mobileMovieIntent("vodijkplayer"));

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_resume).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertFalse(new RecentDb(player).getRecentNames().contains("Beta Run"));
    }

    @Test
    public void seriesPlayerGoesOnToTheNextEpisodeAtTheEnd() {
        String url = server.url() + "/series/u/p/9001.mp4";
        // A 1 s episode ends within the 2 s idled below. The player should then open 9002, the
        // next of season 1, as epPos 1.
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_DURATION, "1000");
        IjkSeriesMobilePlayerActivity player = start(IjkSeriesMobilePlayerActivity.class, episodeIntent("vodijkplayer", 0));
        assertEquals(url, player.getIntent().getStringExtra("url"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(IjkSeriesMobilePlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.url() + "/series/u/p/9002.mp4", next.getStringExtra("url"));
        assertEquals(1, next.getIntExtra("epPos", -1));
        assertEquals(1, next.getIntExtra("seasonNameNumberIs", -1));
    }

    @Test
    public void vlcSeriesPlayerStartOverForgetsTheSavedPlace() {
        String url = server.url() + "/series/u/p/9002.mp4";
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_DURATION, "2700000");
        // The key is series name, season number and episode title run together: "Harbour Cops" +
        // "1" + "Low Tide". The values are 10 of 45 minutes.
        new RecentWatchDatabase(VodFixture.app()).insertRecent("Harbour Cops1Low Tide", "600000", "2700000");
        VlcMobileTvSeriesPlayerActivity player = start(VlcMobileTvSeriesPlayerActivity.class, episodeIntent("vodvlcplayer", 1));

        Dialog resume = ShadowDialog.getLatestDialog();
        assertTrue(resume.isShowing());
        // Start over, not resume, should delete the saved place.
        resume.findViewById(R.id.dialog_start).performClick();

        assertFalse(new RecentWatchDatabase(player).getNames().contains("Harbour Cops1Low Tide"));
    }

    /** The intent the TV detail screen builds for Beta Run with the given VOD player chosen. */
    private Intent movieIntent(String playerName) {
        // commit writes synchronously, so the detail screen built next already reads the chosen
        // player.
        VodFixture.app().getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", playerName).commit();
        // The intent comes from clicking play on the real detail screen, so its extras are exactly
        // what the app sends.
        MoviesOneSingleActivity single = Robolectric.buildActivity(MoviesOneSingleActivity.class, detailIntent(MoviesOneSingleActivity.class)).setup().get();
        single.findViewById(R.id.play_movie_button).performClick();
        return shadowOf(single).getNextStartedActivity();
    }

    /** The intent the phone detail screen builds for Beta Run with the given VOD player chosen. */
    private Intent mobileMovieIntent(String playerName) {
        VodFixture.app().getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", playerName).commit();
        MoviesM3uDetailActivity single = Robolectric.buildActivity(MoviesM3uDetailActivity.class, detailIntent(MoviesM3uDetailActivity.class)).setup().get();
        single.findViewById(R.id.play_movie_button).performClick();
        return shadowOf(single).getNextStartedActivity();
    }

    private static Intent detailIntent(Class<?> screen) {
        Intent detail = new Intent(VodFixture.app(), screen);
        detail.putExtra("movieImage", "n/a");
        detail.putExtra("movieGenre", "Action");
        detail.putExtra("moviePlot", "A long run.");
        detail.putExtra("movieCast", "A. Actor");
        detail.putExtra("movieRating", "6.1");
        detail.putExtra("movieDirector", "D. Rector");
        detail.putExtra("releaseDate", "2020-01-01");
        detail.putExtra("duration", "01:40:00");
        detail.putExtra("coverback", "null");
        detail.putExtra("youtube", "");
        detail.putExtra("streamId", "11");
        detail.putExtra("name", "Beta Run");
        detail.putExtra("streamExt", "mkv");
        detail.putExtra("isFav", false);
        // Beta Run's place in the grid. The next-button test expects 1 after it.
        detail.putExtra("mIndex", 0);
        detail.putExtra("catIndex", 0);
        return detail;
    }

    /** The intent the phone series screen builds for an episode of season 1 of Harbour Cops. */
    private Intent episodeIntent(String playerName, int position) {
        VodFixture.app().getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", playerName).commit();
        Intent open = new Intent(VodFixture.app(), TvSeriesMobileDetailActivity.class);
        open.putExtra("seriesName", "Harbour Cops");
        open.putExtra("seriesImage", "");
        open.putExtra("releaseDate", "2019");
        open.putExtra("seriesRating", "7.8");
        open.putExtra("youtube", "");
        open.putExtra("series_stream_id", "301");
        TvSeriesMobileDetailActivity detail = Robolectric.buildActivity(TvSeriesMobileDetailActivity.class, open).setup().get();
        ListView episodes = detail.findViewById(R.id.episodes_lv);
        // The episode list fills only once the series info reply is in.
        TestServer.await(() -> episodes.getAdapter() != null);
        // In season 1, position 0 is Pilot (9001) and position 1 is Low Tide (9002).
        episodes.performItemClick(null, position, position);
        return shadowOf(detail).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> player, Intent intent) {
        // Fails early if the player preference did not lead to the expected player class.
        assertEquals(player.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(player, intent).setup().get();
        // One second of looper time lets the startup work posted by the player run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }
}
