package com.dalvaria.bobplayerdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import app.model.Movie;
import app.storage.FavouritesDb;
import app.storage.HistoryDb;
import app.ui.AppConfig2;

import androidx.test.platform.app.InstrumentationRegistry;

import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 11: movies on a TV box, from the grid through the detail screen to the player; its categories, parental lock, sort (22), favourites (17) and history (18). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television-xhdpi")
public class MoviesOneActivityTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().on("/player_api.php", call -> call.body.contains("action=get_vod_info") ? VodFixture.VOD_INFO : null);
        VodFixture.tv();
        VodFixture.login(server);
        VodFixture.movies();
    }

    @After
    public void tearDown() {
        server.close();
        VodFixture.reset();
    }

    @Test
    public void pickedMovieOpensItsDetailsAndPlaysTheMovieUrl() {
        MoviesOneActivity movies = Robolectric.buildActivity(MoviesOneActivity.class).setup().get();
        GridView grid = movies.findViewById(R.id.vod_chan_list);
        // The first category is shown at launch and holds two movies.
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        TestServer.await(() -> shadowOf(movies).peekNextStartedActivity() != null);

        TestServer.Call call = server.calls.get(0);
        // The id is read from the grid item, so the check holds whatever id sits at position 0.
        assertTrue(call.body, call.body.contains("action=get_vod_info") && call.body.contains("vod_id=" + ((Movie) grid.getAdapter().getItem(0)).streamId));
        Intent detail = shadowOf(movies).getNextStartedActivity();
        assertEquals(MoviesOneSingleActivity.class.getName(), detail.getComponent().getClassName());
        // These extras come from the grid item and the info answer, and carry into the detail
        // screen.
        assertEquals("11", detail.getStringExtra("streamId"));
        assertEquals("mkv", detail.getStringExtra("streamExt"));
        assertEquals("A long run.", detail.getStringExtra("moviePlot"));

        MoviesOneSingleActivity single = Robolectric.buildActivity(MoviesOneSingleActivity.class, detail).setup().get();
        single.findViewById(R.id.play_movie_button).performClick();

        Intent play = shadowOf(single).getNextStartedActivity();
        // No player preference is stored in this test, so this is the player picked by default.
        assertEquals(ExoMoviesMobilePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.url() + "/movie/u/p/11.mkv", play.getStringExtra("url"));
        assertEquals("Beta Run", play.getStringExtra("name"));
        assertEquals("vod", play.getStringExtra("vodOrSeries"));
        assertEquals("11", play.getStringExtra("streamId"));
        assertTrue(new HistoryDb(single).getVodHistory().contains(server.url() + "11"));
    }

    @Test
    public void movieSelectedWithTheRemoteShowsItsInfoBesideTheGrid() {
        MoviesOneActivity movies = remoteDriven();
        GridView grid = movies.findViewById(R.id.vod_chan_list);

        // Selection, not a click: with the D-pad the info panel follows the focused item.
        grid.setSelection(1);
        // Idling the main looper a second runs whatever the selection posted with a delay,
        // including the info request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.await(() -> "D. Rector".contentEquals(movies.directorText.getText()));

        // Position 1 is "Alpha Strike", stream id 12.
        assertTrue(server.calls.get(0).body.contains("vod_id=12"));
        assertEquals("Alpha Strike", movies.titleText.getText().toString());
    }

    @Test
    public void categorySelectedWithTheRemoteShowsItsMovies() {
        MoviesOneActivity movies = remoteDriven();
        ListView categories = movies.findViewById(R.id.cat_list);
        // where onCreate puts the selection; the test host drops it while the list is not yet attached
        categories.setSelection(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Moving from 3 to 4 is a real selection change, so the category listener fires.
        categories.setSelection(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.await(() -> names(movies).contains("Quiet Days"));

        assertEquals(List.of("Quiet Days"), names(movies));
    }

    @Test
    public void pickedCategoryShowsItsMovies() {
        MoviesOneActivity movies = Robolectric.buildActivity(MoviesOneActivity.class).setup().get();
        ListView categories = movies.findViewById(R.id.cat_list);

        categories.performItemClick(null, 4, 4);
        TestServer.await(() -> names(movies).contains("Quiet Days"));

        assertEquals(List.of("Quiet Days"), names(movies));
    }

    @Test
    public void adultCategoryShowsItsMoviesOnlyForTheParentalPin() {
        MoviesOneActivity movies = Robolectric.buildActivity(MoviesOneActivity.class).setup().get();
        ((ListView) movies.findViewById(R.id.cat_list)).performItemClick(null, 5, 5);
        Dialog lock = ShadowDialog.getLatestDialog();

        ((EditText) lock.findViewById(R.id.lock_et)).setText("1234");
        lock.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(List.of(), names(movies));
        assertEquals(movies.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());

        ((EditText) lock.findViewById(R.id.lock_et)).setText(AppConfig2.pinCode);
        lock.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(List.of("Late Show"), names(movies));
    }

    @Test
    public void sortDialogStoresTheOrderAndSortsTheGrid() {
        MoviesOneActivity movies = Robolectric.buildActivity(MoviesOneActivity.class).setup().get();
        // Without a stored sort the grid keeps the order the movies were delivered in.
        assertEquals(List.of("Beta Run", "Alpha Strike"), names(movies));

        movies.findViewById(R.id.sort_btn).performClick();
        // The fourth choice is ascending by name. It is stored and applied at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.p4_checkbox).performClick();

        assertEquals("stb_sort_ascending", movies.getSharedPreferences("stb_sort_Pref", 0).getString("stb_sort_Pref_name", null));
        assertEquals(List.of("Alpha Strike", "Beta Run"), names(movies));
    }

    @Test
    public void longPressAddsTheMovieToFavouritesListedUnderFavourite() {
        MoviesOneActivity movies = Robolectric.buildActivity(MoviesOneActivity.class).setup().get();
        GridView grid = movies.findViewById(R.id.vod_chan_list);

        // The listener is called directly; position 1 is "Alpha Strike", stream id 12.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_okay).performClick();

        // Favourites use the same key form as history: server URL followed by stream id.
        assertTrue(new FavouritesDb(movies).getVodFavourites().contains(server.url() + "12"));
        ((ListView) movies.findViewById(R.id.cat_list)).performItemClick(null, 1, 1);
        assertEquals(List.of("Alpha Strike"), names(movies));
    }

    @Test
    public void historyListsPlayedMoviesLatestFirst() {
        HistoryDb history = new HistoryDb(VodFixture.app());
        // 21 is added before 11, so 11 is the latest and must come first.
        history.addVodHistory(server.url() + "21");
        history.addVodHistory(server.url() + "11");
        MoviesOneActivity movies = Robolectric.buildActivity(MoviesOneActivity.class).setup().get();

        ((ListView) movies.findViewById(R.id.cat_list)).performItemClick(null, 2, 2);

        assertEquals(List.of("Beta Run", "Quiet Days"), names(movies));
    }

    /** A TV box is driven with the D-pad, so its screens are not in touch mode and selection moves with the keys. */
    private static MoviesOneActivity remoteDriven() {
        // Must run before the activity is built so it starts outside touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        return Robolectric.buildActivity(MoviesOneActivity.class).setup().get();
    }

    private static List<String> names(MoviesOneActivity movies) {
        GridView grid = movies.findViewById(R.id.vod_chan_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((Movie) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }
}
