package com.dalvaria.bobplayerdk.LiveTv;

import static com.dalvaria.bobplayerdk.LivePlayback.text;
import static com.dalvaria.bobplayerdk.LivePlayback.uiMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.bobplayerdk.LivePlayback;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import app.model.CategoryNode;
import app.model.LiveChannel;
import app.storage.CategoryDatabase2;
import app.storage.ChannelDatabase;
import app.storage.PlayerCategoryDatabase;
import app.ui.AppConfig2;

/** The "modern" live TV screens on a TV box, as HomeActivity opens them after loading the portal's live lists. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "television-xhdpi")
public class TvBoxLiveTvTest {

    /**
     * Positions after Favourite and History: News 2, Sports 3, Adults 4. Adults is the category
     * behind the parental PIN.
     */
    private static final String CATEGORIES = "[{\"category_id\":\"1\",\"category_name\":\"News\",\"parent_id\":0},"
            + "{\"category_id\":\"2\",\"category_name\":\"Sports\",\"parent_id\":0},"
            + "{\"category_id\":\"3\",\"category_name\":\"Adults\",\"parent_id\":0}]";
    /**
     * Streams 101 and 102 belong to category 1, 201 to category 2 and 301 to category 3. With
     * portalKey "u" and deviceId "p", stream 101 is served at /u/p/101.
     */
    private static final String STREAMS = "[" + stream("1", "One", "101", "1") + "," + stream("2", "Two", "102", "1") + ","
            + stream("3", "Match", "201", "2") + "," + stream("4", "Late", "301", "3") + "]";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // The third column is the video view that a click puts into full screen.
        return Arrays.asList(new Object[][]{
                {"ExoClassic", TvBoxExoTvPlayerActivity.class, R.id.surfaceView},
                {"ExoNormal", TvBoxExoNormalTvPlayerActivity.class, R.id.surfaceView},
                {"IjkClassic", TvBoxIjkTvPlayerActivity.class, R.id.video_window},
                {"IjkNormal", TvBoxIjkNormalTvPlayerActivity.class, R.id.video_window},
                {"VlcClassic", TvBoxVlcTvPlayerActivity.class, R.id.surface},
                {"VlcNormal", TvBoxVlcNormalTvPlayerActivity.class, R.id.surface}});
    }

    private final Class<? extends Activity> screen;
    private final int videoId;
    private TestServer server;
    private ActivityController<? extends Activity> controller;

    /**
     * name is used only for the parameter label "{0}".
     */
    public TvBoxLiveTvTest(String name, Class<? extends Activity> screen, int videoId) {
        this.screen = screen;
        this.videoId = videoId;
    }

    @Before
    public void loadPortalAsHomeDoes() throws Exception {
        // the test host does not take the TV mode type from the qualifiers
        uiMode(Configuration.UI_MODE_TYPE_TELEVISION);
        // By default only short EPG requests are answered, each with an empty listing.
        server = new TestServer().on("/player_api.php", call -> call.uri.contains("get_short_epg") ? "{\"epg_listings\":[]}" : null);
        for (String id : new String[]{"101", "102", "201", "301"}) {
            server.on("/u/p/" + id, "stream");
            // the Ijk and VLC engines read a stream's size, which the screen shows as its resolution
            String url = server.url() + "/u/p/" + id;
            // The width is set to the stream id, so the resolution text "101 x 720" shows which
            // stream an Ijk or VLC screen plays.
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, id);
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        }
        // serverPass prefixes the stored data: categories are kept under serverPass, and channels
        // under serverPass + "_" + categoryId, for example url + "_1".
        AppConfig2.serverUser = AppConfig2.serverPass = server.url();
        AppConfig2.portalKey = "u";
        AppConfig2.deviceId = "p";
        AppConfig2.serverHost = server.url();
        AppConfig2.timeZone = TimeZone.getDefault().getID();
        AppConfig2.pinCode = "0000";
        // HomeActivity.SaveCategoriesTask and ApkDownloadTaskLoader
        Context app = RuntimeEnvironment.getApplication();
        Vector<CategoryNode> categories = new Vector<>();
        // Favourite and History take positions 1 and 2, and portal categories follow from 3, which
        // is the order the list shows.
        categories.add(new CategoryNode("Favourite", "Favourite", "0", 1));
        categories.add(new CategoryNode("History", "History", "0", 2));
        JSONArray categoriesJson = new JSONArray(CATEGORIES);
        for (int i = 0; i < categoriesJson.length(); i++) {
            categories.add(CategoryNode.fromJson(categoriesJson.getJSONObject(i), i + 3));
        }
        new CategoryDatabase2(app).insertCategories(categories, AppConfig2.serverPass);
        JSONArray streamsJson = new JSONArray(STREAMS);
        for (int i = 0; i < streamsJson.length(); i++) {
            // The channels stored below are read from each category's children after these calls.
            LiveChannel.parse(streamsJson.getJSONObject(i), i + 1);
        }
        ChannelDatabase channels = new ChannelDatabase(app);
        // subList(2, ...) skips Favourite and History, so only the portal categories get stored
        // channels.
        for (CategoryNode category : categories.subList(2, categories.size())) {
            channels.insertChannels(category.getChildren(), AppConfig2.serverPass + "_" + category.categoryId);
        }
    }

    @After
    public void tearDown() {
        close();
        server.close();
        // nodesById is static and would carry categories into the next test.
        CategoryNode.nodesById.clear();
        LivePlayback.reset();
    }

    @Test
    public void opensWithTheCategoriesAndPlaysTheFirstChannel() {
        Activity activity = open();

        assertEquals(Arrays.asList("Favourite", "History", "News", "Sports", "Adults"), shown(categoryList(activity), R.id.cat_name));
        assertEquals(Arrays.asList("One", "Two"), shown(channelList(activity), R.id.chan_name));
        assertPlaying(activity, "101");
    }

    @Test
    public void opensOnATablet() {
        RuntimeEnvironment.setQualifiers("sw600dp-land-mdpi");
        uiMode(Configuration.UI_MODE_TYPE_NORMAL);
        Activity activity = open();

        assertEquals(Arrays.asList("Favourite", "History", "News", "Sports", "Adults"), shown(categoryList(activity), R.id.cat_name));
        assertEquals(Arrays.asList("One", "Two"), shown(channelList(activity), R.id.chan_name));
        assertPlaying(activity, "101");
    }

    @Test
    public void showsNowAndNextFromTheShortEpg() {
        // The date uses the default zone, matching AppConfig2.timeZone from setUp, so "06:00:00"
        // shows as "06:00".
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Only stream 101 gets listings, so the now-and-next shown must come from the playing
        // channel.
        server.on("/player_api.php", call -> call.uri.contains("action=get_short_epg&stream_id=101")
                ? "{\"epg_listings\":[" + programme("Morning News", "Headlines", today + " 06:00:00", today + " 07:00:00") + ","
                + programme("Weather", "Sun", today + " 07:00:00", today + " 07:30:00") + "]}" : null);
        Activity activity = open();

        TestServer.await(() -> text(activity, R.id.channel_full_program).equals("Morning News"));
        assertEquals("06:00 - 07:00", text(activity, R.id.current_program_date_time));
        assertEquals("Weather", text(activity, R.id.channel_next_full_program));
        assertEquals("07:00 - 07:30", text(activity, R.id.next_program_date_time));
        assertEquals("Headlines", text(activity, R.id.viewing_channel_desc));
        ListView shortEpg = activity.findViewById(R.id.short_epg);
        assertEquals(2, shortEpg.getAdapter().getCount());
        View next = shortEpg.getAdapter().getView(1, null, shortEpg);
        assertEquals("Weather", ((TextView) next.findViewById(R.id.prog_name)).getText().toString());
    }

    @Test
    public void movingTheFocusListsACategoryAndPreviewsAChannel() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        server.on("/player_api.php", call -> call.uri.contains("action=get_short_epg&stream_id=201")
                ? "{\"epg_listings\":[" + programme("Final", "Cup", today + " 20:00:00", today + " 22:00:00") + "]}"
                : "{\"epg_listings\":[]}");
        Activity activity = open();

        // Row 3 is Sports, whose only channel is Match (stream 201).
        row(categoryList(activity), 3).requestFocus();
        assertEquals(Arrays.asList("Match"), shown(channelList(activity), R.id.chan_name));
        row(channelList(activity), 0).requestFocus();
        // The focus debounce must pass before the screen asks for the focused channel's EPG.
        settle();

        // Expected format: "start - end", five spaces, then the title.
        awaitEquals("20:00 - 22:00     Final", () -> text(activity, R.id.viewing_channel_program));
        assertEquals("Cup", text(activity, R.id.viewing_channel_desc));
    }

    @Test
    public void favouriteButtonPutsThePlayingChannelInFavourites() {
        Activity activity = open();

        activity.findViewById(R.id.favourite_button).performClick();
        assertEquals(activity.getString(R.string.remove_from_favourites), text(activity, R.id.favourite_button));
        // Only One, the playing channel, gets the mark; Two stays GONE.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), favouriteMarks(channelList(activity)));
        click(categoryList(activity), 0);

        assertEquals(Arrays.asList("One"), shown(channelList(activity), R.id.chan_name));
    }

    @Test
    public void playedChannelsAreListedInHistory() {
        Activity activity = open();

        // One plays on opening, then Two is played, so History lists both in that order.
        click(channelList(activity), 1);
        settle();
        click(categoryList(activity), 1);

        assertEquals(Arrays.asList("One", "Two"), shown(channelList(activity), R.id.chan_name));
    }

    @Test
    public void reopensTheLastChannel() {
        Activity first = open();
        click(channelList(first), 1);
        settle();
        // Destroying the screen lets the second open read back the last channel played.
        close();

        Activity second = open();

        assertPlaying(second, "102");
    }

    @Test
    public void searchNarrowsTheChannelList() {
        Activity activity = open();

        activity.findViewById(R.id.search_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_et)).setText("tw");
        dialog.findViewById(R.id.search_ok_button).performClick();

        assertEquals(Arrays.asList("Two"), shown(channelList(activity), R.id.chan_name));
    }

    @Test
    public void adultCategoryOpensOnlyWithTheParentalPin() {
        Activity activity = open();

        // Position 4 is Adults.
        click(categoryList(activity), 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pin = dialog.findViewById(R.id.lock_et);
        pin.setText("1234");
        dialog.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(activity.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        // A wrong PIN keeps the list empty. The same dialog and field are reused for the second
        // attempt below.
        assertEquals(new ArrayList<String>(), shown(channelList(activity), R.id.chan_name));

        pin.setText("0000");
        dialog.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(Arrays.asList("Late"), shown(channelList(activity), R.id.chan_name));
    }

    @Test
    public void rearrangedCategoriesAndChannelsKeepTheirNewOrder() {
        Activity first = open();
        // HomeActivity keeps a category's stored channel order on its next load when this preference is set
        SharedPreferences sorted = first.getSharedPreferences("SortManagementPref", 0);
        // One is moved below Two, and the order counts as saved once the preference under
        // serverPass + "_1" reads "1".
        move(channelList(first), 0, View.FOCUS_DOWN, () -> sorted.getString(AppConfig2.serverPass + "_1", "").equals("1"));
        List<String> moved = Arrays.asList("Favourite", "History", "Sports", "News", "Adults");
        // News at position 2 moves below Sports.
        move(categoryList(first), 2, View.FOCUS_DOWN, () -> storedCategories().equals(moved));
        close();

        Activity second = open();

        assertEquals(moved, shown(categoryList(second), R.id.cat_name));
        assertEquals(Arrays.asList("Two", "One"), shown(channelList(second), R.id.chan_name));
    }

    @Test
    public void upAndDownInFullScreenSwitchChannels() {
        Activity activity = open();
        // Clicking the video view enters full screen. UP then plays the next channel (102), and
        // DOWN goes back to 101.
        activity.findViewById(videoId).performClick();

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertPlaying(activity, "102");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertPlaying(activity, "101");
    }

    @Test
    public void favouriteButtonTakesAFavouriteOutAgain() {
        Activity activity = open();

        activity.findViewById(R.id.favourite_button).performClick();
        activity.findViewById(R.id.favourite_button).performClick();
        assertEquals(activity.getString(R.string.add_to_favourite), text(activity, R.id.favourite_button));
        click(categoryList(activity), 0);

        assertEquals(new ArrayList<String>(), shown(channelList(activity), R.id.chan_name));
    }

    @Test
    public void reopensAFavouriteChannelInsideFavourites() {
        Activity first = open();
        first.findViewById(R.id.favourite_button).performClick();
        // One is made a favourite, Two is played and made a favourite, then One is played from
        // inside Favourite. Reopening must return to One within Favourite.
        click(channelList(first), 1);
        settle();
        first.findViewById(R.id.favourite_button).performClick();
        click(categoryList(first), 0);
        click(channelList(first), 0);
        settle();
        close();

        Activity second = open();

        assertPlaying(second, "101");
        assertEquals("Favourite", text(second, R.id.channels_category));
        assertEquals(Arrays.asList("One", "Two"), shown(channelList(second), R.id.chan_name));
    }

    @Test
    public void aChannelOfAnAdultCategoryIsNotReopened() {
        Activity first = open();
        click(categoryList(first), 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.lock_et)).setText("0000");
        dialog.findViewById(R.id.lock_ok_button).performClick();
        click(channelList(first), 0);
        assertPlaying(first, "301");
        close();

        Activity second = open();

        // After an adult channel, reopening falls back to the first channel, 101.
        assertPlaying(second, "101");
    }

    @Test
    public void aChannelOfAnAdultCategoryIsNotListedInHistory() {
        Activity activity = open();
        click(categoryList(activity), 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.lock_et)).setText("0000");
        dialog.findViewById(R.id.lock_ok_button).performClick();
        click(channelList(activity), 0);
        settle();

        click(categoryList(activity), 1);

        // Only One is listed; Late, from Adults, is left out of history.
        assertEquals(Arrays.asList("One"), shown(channelList(activity), R.id.chan_name));
    }

    @Test
    public void rearrangingAfterASearchKeepsTheWholeCategory() {
        Activity activity = open();
        activity.findViewById(R.id.search_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_et)).setText("tw");
        dialog.findViewById(R.id.search_ok_button).performClick();
        SharedPreferences sorted = activity.getSharedPreferences("SortManagementPref", 0);

        // Rearranging starts on the filtered list, which shows only Two; the click ends it and
        // saves the order.
        row(channelList(activity), 0).performLongClick();
        row(channelList(activity), 0).performClick();
        TestServer.await(() -> sorted.getString(AppConfig2.serverPass + "_1", "").equals("1"));

        // Both channels of category 1 must still be stored. They are sorted because only the set
        // of names is checked, not their order.
        List<String> stored = new ArrayList<>(new ChannelDatabase(activity).getChannelNames(AppConfig2.serverPass + "_1"));
        stored.sort(null);
        assertEquals(Arrays.asList("One", "Two"), stored);
    }

    @Test
    public void hiddenCategoriesAreLeftOut() {
        // The hidden entry is keyed by serverPass + category name in table "catptable".
        new PlayerCategoryDatabase(RuntimeEnvironment.getApplication()).insertCategory(AppConfig2.serverPass + "Sports", "catptable");

        Activity activity = open();

        assertEquals(Arrays.asList("Favourite", "History", "News", "Adults"), shown(categoryList(activity), R.id.cat_name));
    }

    private Activity open() {
        controller = Robolectric.buildActivity(screen).setup();
        settle();
        return controller.get();
    }

    private void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    // runs the screen's delayed work (focus debounces of 500 and 700 ms) and waits for what it sent to the portal; kept
    // short so that the retry an Exo engine schedules 5 s after failing on the test stream does not run in most tests
    private static void settle() {
        // The first idle runs posted and delayed work, the sleep gives background threads and the
        // server time to answer, and the last idle runs what they posted back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPlaying(Activity activity, String streamId) {
        String url = server.url() + "/u/p/" + streamId;
        // Only public fields are searched; screens without a public SimpleExoPlayer field are
        // checked through the resolution text.
        for (Field field : activity.getClass().getFields()) {
            if (field.getType() == SimpleExoPlayer.class) {
                awaitEquals(url, () -> exoUrl(activity, field));
                return;
            }
        }
        awaitEquals(streamId + " x 720", () -> text(activity, R.id.channel_resolution));
    }

    private static void awaitEquals(String expected, Supplier<String> actual) {
        try {
            TestServer.await(() -> expected.equals(actual.get()));
        } catch (AssertionError timedOut) {
            // On timeout the comparison is repeated, so the failure shows the actual value.
            assertEquals(expected, actual.get());
        }
    }

    private static String exoUrl(Activity activity, Field field) {
        try {
            SimpleExoPlayer player = (SimpleExoPlayer) field.get(activity);
            return player == null || player.getCurrentMediaItem() == null ? null
                    : player.getCurrentMediaItem().playbackProperties.uri.toString();
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static RecyclerView categoryList(Activity activity) {
        return activity.findViewById(R.id.live_tv_cat_list_view);
    }

    private static RecyclerView channelList(Activity activity) {
        return activity.findViewById(R.id.live_tv_channels_list_view);
    }

    private static List<String> shown(RecyclerView list, int textId) {
        settle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only rows that are laid out have holders, so a list longer than the screen fails
            // here.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            assertNotNull("row " + i, holder);
            names.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return names;
    }

    private static List<Integer> favouriteMarks(RecyclerView list) {
        shown(list, R.id.chan_name);
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            marks.add(list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.fav_icon).getVisibility());
        }
        return marks;
    }

    private static View row(RecyclerView list, int position) {
        // A short idle lets pending layout run, so the holder exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static void click(RecyclerView list, int position) {
        row(list, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // D-pad move in rearrange mode: long press turns it on, the key moves the focused row, OK turns it off and saves
    private static void move(RecyclerView list, int position, int direction, BooleanSupplier saved) {
        View item = row(list, position);
        item.performLongClick();
        item.requestFocus();
        list.focusSearch(item, direction);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the move the row sits one position further on; clicking it there ends rearrange
        // mode.
        row(list, position + 1).performClick();
        // the screen saves the new order in a background task
        TestServer.await(saved);
        settle();
    }

    private static List<String> storedCategories() {
        List<CategoryNode> stored = new ArrayList<>(new CategoryDatabase2(RuntimeEnvironment.getApplication()).getCategories(AppConfig2.serverPass));
        // Rows are sorted by stored position, because the database order is not relied on.
        stored.sort((first, second) -> first.position - second.position);
        List<String> names = new ArrayList<>();
        for (CategoryNode category : stored) {
            names.add(category.categoryName);
        }
        return names;
    }

    private static String stream(String num, String name, String id, String category) {
        // num and stream_id are bare numbers and category_id is a quoted string, matching the
        // CATEGORIES ids.
        return "{\"num\":" + num + ",\"name\":\"" + name + "\",\"stream_id\":" + id + ",\"stream_icon\":\"\",\"category_id\":\""
                + category + "\",\"tv_archive\":0,\"tv_archive_duration\":0}";
    }

    private static String programme(String title, String description, String start, String end) {
        // Title and description are base64-encoded in the short EPG; start and end are plain
        // "yyyy-MM-dd HH:mm:ss".
        return "{\"title\":\"" + base64(title) + "\",\"description\":\"" + base64(description) + "\",\"start\":\"" + start
                + "\",\"end\":\"" + end + "\"}";
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
