package com.dalvaria.bobplayerdk;

import android.content.Context;
import android.content.res.Configuration;

import app.model.Category2;
import app.model.ExtraInfo;
import app.model.ItemDetail;
import app.model.Movie;
import app.model.SeriesSection;
import app.ui.AppConfig2;
import app.ui.M3uParser;
import app.ui.MediaLists;

import com.playsupremetvapk.live.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

/** Leaves the static movie and series data the way HomeActivity leaves it after its Xtream or M3U calls. */
public final class VodFixture {

    /**
     * Category ids 5, 6 and 8 match the category_id of the streams below: 11 and 12 are in 5, 21
     * in 6, 31 in 8.
     */
    static final String VOD_CATEGORIES = "[{\"category_id\":\"5\",\"category_name\":\"Action\",\"parent_id\":0},"
            + "{\"category_id\":\"6\",\"category_name\":\"Drama\",\"parent_id\":0},"
            + "{\"category_id\":\"8\",\"category_name\":\"Adult Night\",\"parent_id\":0}]";
    /**
     * In category 5, Beta Run comes first in the list, but Alpha Strike is first by name and by
     * rating. Beta Run is the newer by added.
     */
    static final String VOD_STREAMS = "["
            + "{\"num\":1,\"name\":\"Beta Run\",\"stream_id\":11,\"stream_icon\":\"\",\"category_id\":\"5\",\"rating\":\"6.1\",\"added\":\"1600000000\"},"
            + "{\"num\":2,\"name\":\"Alpha Strike\",\"stream_id\":12,\"stream_icon\":\"\",\"category_id\":\"5\",\"rating\":\"8.3\",\"added\":\"1500000000\"},"
            + "{\"num\":3,\"name\":\"Quiet Days\",\"stream_id\":21,\"stream_icon\":\"\",\"category_id\":\"6\",\"rating\":\"7.0\",\"added\":\"1700000000\"},"
            + "{\"num\":4,\"name\":\"Late Show\",\"stream_id\":31,\"stream_icon\":\"\",\"category_id\":\"8\",\"rating\":\"5.0\",\"added\":\"1400000000\"}]";
    static final String SERIES_CATEGORIES = "[{\"category_id\":\"7\",\"category_name\":\"Crime\",\"parent_id\":0}]";
    static final String SERIES = "["
            + "{\"num\":1,\"name\":\"Harbour Cops\",\"series_id\":301,\"cover\":\"\",\"category_id\":\"7\",\"rating\":\"7.8\",\"releaseDate\":\"2019\",\"youtube_trailer\":\"\",\"last_modified\":\"1600000000\"},"
            + "{\"num\":2,\"name\":\"Dock Nine\",\"series_id\":302,\"cover\":\"\",\"category_id\":\"7\",\"rating\":\"6.5\",\"releaseDate\":\"2021\",\"youtube_trailer\":\"\",\"last_modified\":\"1700000000\"}]";
    /**
     * Season "1" has two mp4 episodes (9001 Pilot, 9002 Low Tide) and season "2" has one mkv (9101
     * Return). The tests count on these ids, titles and extensions.
     */
    static final String SERIES_INFO = "{\"info\":{\"name\":\"Harbour Cops\",\"cover\":\"\",\"director\":\"H. Arbour\",\"rating\":\"7.8\",\"releaseDate\":\"2019\"},"
            + "\"episodes\":{"
            + "\"1\":[{\"id\":\"9001\",\"episode_num\":1,\"title\":\"Pilot\",\"container_extension\":\"mp4\",\"info\":{\"duration\":\"00:45:00\"}},"
            + "{\"id\":\"9002\",\"episode_num\":2,\"title\":\"Low Tide\",\"container_extension\":\"mp4\",\"info\":{}}],"
            + "\"2\":[{\"id\":\"9101\",\"episode_num\":1,\"title\":\"Return\",\"container_extension\":\"mkv\",\"info\":{}}]}}";
    /**
     * This always describes stream 11, Beta Run. VodPlayersTest rewrites movie_data to get stream
     * 12.
     */
    static final String VOD_INFO = "{\"info\":{\"movie_image\":\"\",\"genre\":\"Action\",\"plot\":\"A long run.\",\"cast\":\"A. Actor\","
            + "\"rating\":\"6.1\",\"director\":\"D. Rector\",\"releasedate\":\"2020-01-01\",\"duration\":\"01:40:00\",\"age\":\"12\",\"youtube_trailer\":\"\"},"
            + "\"movie_data\":{\"stream_id\":11,\"name\":\"Beta Run\",\"container_extension\":\"mkv\"}}";

    private VodFixture() {
    }

    /** The logged-in Xtream account as HomeActivity leaves it: portal and stream host, user, password. */
    static void login(TestServer server) {
        // Both fields hold the server's base URL. History keys and stream URLs start with them.
        AppConfig2.serverUser = server.url();
        AppConfig2.serverPass = server.url();
        AppConfig2.serverHost = server.url();
        // These two become the user and password segments of stream paths, as in
        // /movie/u/p/11.mkv.
        AppConfig2.portalKey = "u";
        AppConfig2.deviceId = "p";
    }

    /** As HomeActivity.fetchMovieCategories and fetchVodStreams leave it. */
    static void movies() throws Exception {
        JSONArray categories = new JSONArray(VOD_CATEGORIES);
        for (int i = 0; i < categories.length(); i++) {
            JSONObject channelObject = categories.getJSONObject(i);
            SeriesSection category = new SeriesSection();
            category.categoryId = channelObject.getString("category_id");
            category.name = channelObject.getString("category_name");
            // Each category goes into the id map and the ordered list alike; screens may look it
            // up either way.
            SeriesSection.seriesSectionsById.put(category.categoryId, category);
            MediaLists.movieGroups.add(category);
        }
        JSONArray streams = new JSONArray(VOD_STREAMS);
        for (int i = 0; i < streams.length(); i++) {
            // The returned movie is not kept. Only what fromJson records in the static stores is
            // used. Each item gets a fresh English calendar.
            Movie.fromJson(streams.getJSONObject(i), Calendar.getInstance(Locale.ENGLISH));
        }
    }

    /** As HomeActivity.fetchSeriesCategories and openTvSeries leave it. */
    static void series() throws Exception {
        JSONArray categories = new JSONArray(SERIES_CATEGORIES);
        for (int i = 0; i < categories.length(); i++) {
            JSONObject channelObject = categories.getJSONObject(i);
            Category2 category = new Category2();
            category.id = channelObject.getString("category_id");
            category.name = channelObject.getString("category_name");
            Category2.byId.put(category.id, category);
            MediaLists.seriesGroups.add(category);
        }
        JSONArray series = new JSONArray(SERIES);
        for (int i = 0; i < series.length(); i++) {
            // As with movies, only the static stores that parse fills are relied on.
            ExtraInfo.parse(series.getJSONObject(i), Calendar.getInstance(Locale.ENGLISH));
        }
    }

    /** As HomeActivity.PlaylistLoadTask leaves it after parsing an M3U playlist (M3U mode has no credentials). */
    static void m3u(String playlist) throws Exception {
        // The reserved .invalid domain never resolves, so nothing can reach a real host in M3U
        // mode.
        AppConfig2.serverUser = "http://host.invalid";
        AppConfig2.serverPass = "http://host.invalid";
        // Null credentials are what mark M3U mode.
        AppConfig2.portalKey = null;
        AppConfig2.deviceId = null;
        new M3uParser().parse(new ByteArrayInputStream(playlist.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A TV box as HomeActivity.isTvDevice sees it: the density comes from the test's qualifiers (xhdpi = 320), the UI
     * mode type from the UiModeManager, which the test host does not take from the qualifiers.
     */
    static void tv() {
        LivePlayback.uiMode(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Drops the static lists, as HomeActivity.clearCaches does, and the stores the screens keep in static fields. */
    static void reset() {
        // These static maps and stores outlive a single test. Without clearing them, one test's
        // items and cached databases would leak into the next.
        SeriesSection.seriesSectionsById.clear();
        Movie.moviesById.clear();
        ExtraInfo.seriesById.clear();
        Category2.byId.clear();
        LivePlayback.reset();
        MediaLists.vodNames.clear();
        MediaLists.recordNames.clear();
        // The stores are set back to null so the next test's screens build new ones.
        MoviesOneActivity.movieList.clear();
        MoviesOneActivity.favouritesStore = null;
        IjkBoxPlayerActivity.timingStore = null;
        IjkMoviesMobilePlayerActivity.resumeStore = null;
        MoviesMobileActivity.favouritesStore = null;
        MoviesOneSingleActivity.sharedManager = null;
        TvSeriesM3uDetailActivity.loadingHelper = null;
        TvSeriesMobileDetailActivity.favouritesDb = null;
        TvSeriesOneActivity.favouritesDb = null;
        TvSeriesMobileActivity.favourites = null;
        com.dalvaria.bobplayerdk.M3uVod.M3uMoviesActivity.favouritesStore = null;
        com.dalvaria.bobplayerdk.M3uVod.M3uMoviesMobileActivity.favouritesStore = null;
        com.dalvaria.bobplayerdk.M3uVod.M3uTvSeriesActivity.favourites = null;
        com.dalvaria.bobplayerdk.M3uVod.M3uTvSeriesMobileActivity.favouritesDb = null;
    }

    /** Drops the Stalker portal's VOD categories and movies, which its parsers index by id and by name. */
    public static void clearPortalVod() {
        // reset() does not call this. Tests that load portal VOD must call it themselves.
        app.ui.Category.byTitle.clear();
        app.ui.Category.byId.clear();
        app.ui.Movie.byName.clear();
        app.ui.Movie.byId.clear();
    }
}
