package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import app.ui.AppConfig2;
import app.ui.MediaLists;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** The parsers of the Xtream player_api.php answers and of the panel's server list, and the indexes they fill. */
@RunWith(RobolectricTestRunner.class)
public class XtreamParsersTest {
    /**
     * Read when the test object is built and put back after each test, because the EPG test sets
     * the zone to UTC.
     */
    private final String savedTimeZone = AppConfig2.timeZone;

    @After
    public void clearStaticState() {
        AppConfig2.timeZone = savedTimeZone;
        // These indexes are static and filled by the parsers, so each test clears them to keep
        // entries from leaking into the next.
        Category.categoriesById.clear();
        Channel.channelsByName.clear();
        CategoryNode.nodesById.clear();
        SeriesSection.seriesSectionsById.clear();
        Movie.moviesById.clear();
        Category2.byId.clear();
        ExtraInfo.seriesById.clear();
        EpgEvent.archiveDays.clear();
        MediaLists.clearAll();
    }

    private static String b64(String text) {
        // NO_WRAP keeps line breaks out of the encoded text, the way the server sends it.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The wall time in this JVM's zone of a UTC time, as the players show it. */
    private static String local(String utc, String pattern) {
        // The space becomes a T so LocalDateTime.parse accepts it, e.g. "2024-05-01 10:00:00"
        // becomes "2024-05-01T10:00:00".
        return ZonedDateTime.of(java.time.LocalDateTime.parse(utc.replace(' ', 'T')), ZoneId.of("UTC"))
                .withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern(pattern));
    }

    @Test
    public void liveStreamsGoToTheirCategoryAndTheArchiveList() throws Exception {
        Category news = new Category();
        news.categoryId = "7";
        news.categoryName = "News";
        // The category must be registered first, because Channel.fromJson files each stream under
        // the category its category_id names.
        Category.categoriesById.put(news.categoryId, news);
        JSONArray streams = new JSONArray("[{\"num\":1,\"name\":\"News One\",\"stream_id\":101,\"stream_icon\":\"http://logo/1.png\","
                + "\"category_id\":\"7\",\"tv_archive\":1,\"tv_archive_duration\":\"3\"},"
                + "{\"num\":2,\"name\":\"Music\",\"stream_id\":102,\"stream_icon\":null,\"category_id\":\"7\",\"tv_archive\":0,\"tv_archive_duration\":0}]");
        for (int i = 0; i < streams.length(); i++) {
            Channel.fromJson(streams.getJSONObject(i));
        }

        // Numbers from the JSON come back as strings, e.g. num 1 becomes "1" and stream_id 101
        // becomes "101".
        Channel one = Category.findById("7").channels.get(0);
        assertEquals("1", one.number);
        assertEquals("News One", one.name);
        assertEquals("101", one.streamId);
        assertEquals("http://logo/1.png", one.streamIcon);
        assertEquals("3", one.tvArchiveDuration);
        // A null stream_icon is stored as an empty string, not null.
        assertEquals("", Channel.channelsByName.get("Music").streamIcon);
        assertEquals(2, Category.findById("7").channels.size());
        assertEquals(2, MediaLists.channelGroups.size());
        // groupSet holds only News One, the channel with tv_archive 1, while channelGroups took
        // both.
        assertEquals(Arrays.asList(one), MediaLists.groupSet);
        // "All" comes before the category names.
        assertEquals(Arrays.asList("All", "News"), MediaLists.getCategoryGroupNames());

        // the TV players' path: category nodes with their channels in the server's order
        CategoryNode node = CategoryNode.fromJson(new JSONObject("{\"category_id\":\"7\",\"category_name\":\"News\",\"parent_id\":0}"), 3);
        // Parsed after the node exists, so the channel joins node "7" with the index passed in, 2.
        LiveChannel.parse(streams.getJSONObject(1), 2);
        assertSame(node, CategoryNode.nodesById.get("7"));
        assertEquals(3, node.position);
        // The numeric parent_id 0 is kept as the string "0".
        assertEquals("0", node.parentId);
        LiveChannel music = node.getChildren().get(0);
        assertEquals("102", music.streamId);
        assertEquals("0", music.tvArchive);
        assertEquals(2, music.index);
    }

    @Test
    public void vodStreamsGoToTheirCategoryWithTheAddedDate() throws Exception {
        SeriesSection drama = new SeriesSection();
        drama.categoryId = "12";
        drama.name = "Drama";
        SeriesSection.seriesSectionsById.put("12", drama);
        // A UTC calendar makes the formatted date independent of the JVM zone. 1600000000 seconds
        // is 2020-09-13 12:26:40 UTC, written as MM-dd-yyyy HH:mm:ss.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH);

        Movie.fromJson(new JSONObject("{\"num\":1,\"name\":\"Heat\",\"stream_id\":55,\"stream_icon\":\"http://img/55.jpg\","
                + "\"category_id\":\"12\",\"rating\":\"7.8\",\"added\":\"1600000000\",\"container_extension\":\"mkv\"}"), calendar);

        Movie heat = drama.movies.get(0);
        assertSame(heat, Movie.moviesById.get("55"));
        assertEquals("Heat", heat.name);
        assertEquals("http://img/55.jpg", heat.iconUrl);
        assertEquals("7.8", heat.rating);
        assertEquals("09-13-2020 12:26:40", heat.added);
        assertEquals(Arrays.asList(heat), MediaLists.categoryEntries);
    }

    @Test
    public void seriesAndTheirEpisodesAreRead() throws Exception {
        Category2 crime = new Category2();
        crime.id = "20";
        crime.name = "Crime";
        Category2.byId.put("20", crime);
        ExtraInfo.parse(new JSONObject("{\"num\":1,\"name\":\"Dark\",\"series_id\":9,\"cover\":\"http://img/9.jpg\",\"category_id\":\"20\","
                + "\"rating\":\"8.7\",\"releaseDate\":\"2017-12-01\",\"youtube_trailer\":\"abc\",\"last_modified\":null}"),
                Calendar.getInstance(Locale.ENGLISH));

        ExtraInfo dark = crime.series.get(0);
        assertSame(dark, ExtraInfo.seriesById.get("9"));
        assertEquals("Dark", dark.name);
        assertEquals("http://img/9.jpg", dark.cover);
        assertEquals("8.7", dark.rating);
        assertEquals("2017-12-01", dark.releaseDate);
        assertEquals("abc", dark.youtubeTrailer);
        // A null last_modified becomes an empty string.
        assertEquals("", dark.lastModified);
        assertEquals(Arrays.asList(dark), MediaLists.extras);

        JSONObject seasons = new JSONObject("{\"1\":[{\"id\":\"301\",\"episode_num\":1,\"title\":\"Secrets\",\"container_extension\":\"mkv\","
                + "\"info\":{\"movie_image\":\"http://img/e1.jpg\",\"releasedate\":\"2017-12-01\",\"rating\":8,\"duration\":\"00:51:00\",\"plot\":\"A boy vanishes.\"}},"
                + "{\"id\":\"302\",\"episode_num\":2,\"title\":\"Lies\",\"container_extension\":\"mp4\",\"info\":[]}]}");
        Episode first = Episode.fromJson(seasons.getJSONArray("1").getJSONObject(0));
        assertEquals("301", first.episodeId);
        assertEquals("1", first.episodeNum);
        assertEquals("Secrets", first.title);
        assertEquals("mkv", first.containerExtension);
        assertEquals("http://img/e1.jpg", first.coverImage);
        // The numeric rating 8 is read back as the string "8".
        assertEquals("8", first.rating);
        assertEquals("00:51:00", first.duration);
        assertEquals("A boy vanishes.", first.plot);
        Episode second = Episode.fromJson(seasons.getJSONArray("1").getJSONObject(1));
        assertEquals("302", second.episodeId);
        assertEquals("", second.coverImage);
    }

    @Test
    public void shortEpgDecodesBase64AndShiftsTheServerTime() throws Exception {
        // With the server zone set to UTC, start and end shift from UTC to this JVM's zone, which
        // is what local() computes.
        AppConfig2.timeZone = "UTC";
        JSONObject listing = new JSONObject().put("id", "1").put("title", b64("Morning \"News\" ü")).put("description", b64("Daily news"))
                .put("start", "2024-05-01 10:00:00").put("end", "2024-05-01 11:30:00").put("has_archive", 1);

        Program program = Program.parseProgram(listing, new SimpleDateFormat("HH:mm"));
        // Program turns the decoded double quotes into spaces, while EpgEvent below keeps them.
        assertEquals("Morning  News  ü", program.title);
        assertEquals("Daily news", program.description);
        assertEquals(local("2024-05-01 10:00:00", "HH:mm"), program.startTime);
        assertEquals(local("2024-05-01 11:30:00", "HH:mm"), program.endTime);

        DateTimeFormatter hours = DateTimeFormatter.ofPattern("HH:mm");
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // Tokyo is UTC+9, so 10:00 becomes 19:00 and 11:30 becomes 20:30.
        Program tokyo = Program.parseProgramZoned(listing, ZoneId.of("UTC"), ZoneId.of("Asia/Tokyo"), Calendar.getInstance(), hours, "2024-05-01", day);
        assertEquals("19:00", tokyo.startTime);
        assertEquals("20:30", tokyo.endTime);
        // The programme falls on 2024-05-01 in Tokyo, so asking for 2024-05-02 gives null.
        assertNull(Program.parseProgramZoned(listing, ZoneId.of("UTC"), ZoneId.of("Asia/Tokyo"), Calendar.getInstance(), hours, "2024-05-02", day));

        // catch-up listings: the archived programme's day is offered in the day list
        EpgEvent event = EpgEvent.fromJson(listing);
        assertEquals("Morning \"News\" ü", event.title);
        assertEquals(local("2024-05-01 10:00:00", "yyyy-MM-dd HH:mm:ss"), event.startTime);
        // has_archive 1 adds the programme's local start day, formatted dd MMMM yyyy, to
        // archiveDays.
        assertEquals(Arrays.asList(new SimpleDateFormat("dd MMMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd")
                .parse(local("2024-05-01 10:00:00", "yyyy-MM-dd")))), EpgEvent.archiveDays);
    }

    @Test
    public void panelPlaylistGivesTheServerAndTheCredentials() throws Exception {
        // The server URL keeps scheme, host and port and drops the path and query. The password's
        // %40 is decoded to @.
        ServerItem item = ServerItem.parse(new JSONObject("{\"playlist_name\":\"Demo\",\"url\":\"http://127.0.0.1:8080/get.php?username=u1&password=p%401&type=m3u_plus\"}"));
        assertEquals("Demo", item.playlistName);
        assertEquals("http://127.0.0.1:8080", item.serverUrl);
        assertEquals("u1", item.username);
        assertEquals("p@1", item.password);

        // Without a port the server URL is scheme and host only. With no username parameter the
        // username stays null.
        ServerItem noPort = ServerItem.parse(new JSONObject("{\"playlist_name\":\"M3U\",\"url\":\"https://lists.example/tv.m3u\"}"));
        assertEquals("https://lists.example", noPort.serverUrl);
        assertNull(noPort.username);
    }
}
