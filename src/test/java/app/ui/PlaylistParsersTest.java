package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.model.ChannelSection;
import app.model.ListItem;

import com.dalvaria.bobplayerdk.LivePlayback;
import com.dalvaria.bobplayerdk.VodFixture;
import com.playsupremetvapk.live.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

/** The M3U playlist loader and the Stalker portal VOD parsers, and the lists they fill. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistParsersTest {

    @After
    public void clearStaticState() {
        LivePlayback.clearPlaylist();
        VodFixture.clearPortalVod();
    }

    @Test
    public void m3uPlaylistIsSplitIntoLiveMovieAndSeriesGroups() throws Exception {
        String playlist = "#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"news.one\" tvg-name=\"News One\" tvg-logo=\"http://logo/1.png\" group-title=\"News\",News One HD\n"
                + "http://host/u/p/101\n"
                + "#EXTINF:-1 tvg-name=\"Heat\" tvg-logo=\"http://img/55.jpg\" group-title=\"Movies\",Heat (1995)\n"
                + "http://host/movie/u/p/55.mkv\n"
                + "#EXTINF:-1 tvg-name=\"Dark S01E01\" group-title=\"Series\",Dark S01E01\n"
                + "http://host/series/u/p/301.mkv\n"
                + "#EXTINF:-1,No Group\n"
                + "http://host/u/p/102\n";
        try (TestServer host = new TestServer().on("/get.php", playlist)) {
            new M3uParser().makeHttpRequest(host.url() + "/get.php?username=u&password=p&type=m3u_plus", "GET", new HashMap<>());
        }

        assertEquals(Arrays.asList("FAVORITE", "RECENTS", "News", "test_001"), MediaLists.getFavoriteNames());
        ListItem news = ChannelSection.sectionsById.get("News").items.get(0);
        assertEquals("News One HD", news.title);
        assertEquals("http://logo/1.png", news.iconUrl);
        assertEquals("http://host/u/p/101", news.details);
        assertSame(news, ListItem.itemsByName.get("News One HD"));
        assertEquals("No Group", MediaLists.favoriteEntries.get(1).items.get(0).title);

        assertEquals(Arrays.asList("FAVORITE", "RECENTS", "Movies"), MediaLists.getRecentNames());
        ListItem heat = MediaLists.recentEntries.get(0).items.get(0);
        assertEquals("Heat (1995)", heat.title);
        assertSame(heat, ListItem.itemsByCategory.get("Heat (1995)"));

        assertEquals(Arrays.asList("FAVORITE", "RECENTS", "Series"), MediaLists.getHistoryNames());
        assertEquals("http://host/series/u/p/301.mkv", ListItem.itemsById.get("Dark S01E01").details);
    }

    @Test
    public void aBlankOrOptionLineBeforeTheUrlKeepsTheChannel() throws Exception {
        String playlist = "#EXTM3U\n"
                + "#EXTINF:-1 group-title=\"News\",News One\n"
                + "#EXTVLCOPT:http-user-agent=Box\n"
                + "\n"
                + "http://host/u/p/101\n";

        new M3uParser().parse(new ByteArrayInputStream(playlist.getBytes(StandardCharsets.UTF_8)));

        assertEquals("http://host/u/p/101", ChannelSection.sectionsById.get("News").items.get(0).details);
    }

    @Test
    public void stalkerVodCategoriesAndMoviesAreIndexed() throws Exception {
        Category action = Category.fromJson(new JSONObject("{\"id\":\"5\",\"title\":\"Action\",\"alias\":\"action\",\"censored\":0}"));
        String json = "{\"id\":\"77\",\"cmd\":\"ffmpeg http://host/vod/77.mkv\",\"category_id\":\"5\",\"name\":\"Heat\",\"description\":\"Cops\","
                + "\"screenshot_uri\":\"/stalker_portal/screenshots/77.jpg\",\"director\":\"Mann\",\"actors\":\"Pacino\",\"year\":\"1995\","
                + "\"time\":\"170\",\"rating_imdb\":\"8.3\",\"added\":\"2020-01-01\",\"has_files\":1,\"censored\":\"1\",\"protocol\":\" http \"}";

        Movie heat = Movie.parse(new JSONObject(json), "portal.host:8080", false);
        assertSame(action, Category.byTitle.get("Action"));
        assertEquals("action", action.url);
        assertEquals(77, heat.numericId);
        assertEquals("http://host/vod/77.mkv", heat.command);
        assertEquals("http://portal.host:8080/stalker_portal/screenshots/77.jpg", heat.posterUrl);
        assertEquals("Action", heat.groupName);
        assertEquals("8.3", heat.rating);
        assertEquals("170", heat.runtime);
        assertEquals(1, heat.hasFiles);
        assertTrue(heat.censored);
        assertEquals("http", heat.protocol);
        assertEquals(Arrays.asList(heat), action.episodes);
        assertSame(heat, Movie.byId.get("77"));
        assertNull(Movie.parse(new JSONObject(json), "portal.host:8080", false));
    }
}
