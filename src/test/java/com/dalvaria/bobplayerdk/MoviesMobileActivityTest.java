package com.dalvaria.bobplayerdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.Movie;
import app.storage.HistoryDb;

import com.playsupremetvapk.live.R;
import com.playsupremetvapk.live.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 12: movies on a phone, from the grid through the detail screen to the mobile player. */
@RunWith(RobolectricTestRunner.class)
public class MoviesMobileActivityTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // Only calls whose body asks for get_vod_info get the detail fixture; every other call to
        // the API path gets the handler's null answer.
        server = new TestServer().on("/player_api.php", call -> call.body.contains("action=get_vod_info") ? VodFixture.VOD_INFO : null);
        VodFixture.login(server);
        VodFixture.movies();
    }

    @After
    public void tearDown() {
        server.close();
        VodFixture.reset();
    }

    @Test
    public void pickedMovieOpensItsDetailsAndPlaysInTheChosenPlayer() {
        // The stored player choice decides which player screen the detail screen opens at the end.
        // commit() writes it before the activity is built and reads it.
        VodFixture.app().getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", "vodijkplayer").commit();
        MoviesMobileActivity movies = Robolectric.buildActivity(MoviesMobileActivity.class).setup().get();
        GridView grid = movies.findViewById(R.id.vod_chan_list);

        grid.performItemClick(null, 0, 0);
        // The detail screen is started only after the info call is answered, so the test waits for
        // it.
        TestServer.await(() -> shadowOf(movies).peekNextStartedActivity() != null);

        // Grid item 0 is the movie with stream id 11, and its info call is the first one the
        // server sees.
        assertTrue(server.calls.get(0).body.contains("vod_id=11"));
        Intent detail = shadowOf(movies).getNextStartedActivity();
        assertEquals(MoviesM3uDetailActivity.class.getName(), detail.getComponent().getClassName());
        MoviesM3uDetailActivity single = Robolectric.buildActivity(MoviesM3uDetailActivity.class, detail).setup().get();
        assertEquals("D. Rector", ((TextView) single.findViewById(R.id.director)).getText().toString());

        single.findViewById(R.id.play_movie_button).performClick();

        Intent play = shadowOf(single).getNextStartedActivity();
        assertEquals(IjkMoviesMobilePlayerActivity.class.getName(), play.getComponent().getClassName());
        // The play URL is host + "/movie/u/p/" + stream id + "." + the container extension from
        // the info answer.
        assertEquals(server.url() + "/movie/u/p/11.mkv", play.getStringExtra("url"));
        assertEquals("vod", play.getStringExtra("vodOrSeries"));
        // History entries are the server URL with the stream id appended, with no separator.
        assertTrue(new HistoryDb(single).getVodHistory().contains(server.url() + "11"));
    }

    @Test
    public void pickedCategoryShowsItsMovies() {
        MoviesMobileActivity movies = Robolectric.buildActivity(MoviesMobileActivity.class).setup().get();

        ((ListView) movies.findViewById(R.id.cat_list)).performItemClick(null, 4, 4);
        // Category position 4 holds only "Quiet Days". Its movies arrive asynchronously, hence the
        // wait.
        TestServer.await(() -> names(movies).contains("Quiet Days"));

        assertEquals(List.of("Quiet Days"), names(movies));
    }

    private static List<String> names(MoviesMobileActivity movies) {
        GridView grid = movies.findViewById(R.id.vod_chan_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((Movie) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }
}
