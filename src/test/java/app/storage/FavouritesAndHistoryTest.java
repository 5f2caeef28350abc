package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.ui.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Vector;

/** Favourites and watch history: the lists the Live, Movies and Series screens show under FAVORITE and RECENTS/History. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndHistoryTest {
    private static final String SERVER = "http://127.0.0.1:8080";
    private final Context context = RuntimeEnvironment.getApplication();

    private static Movie movie(int id, String title) {
        Movie movie = new Movie();
        movie.numericId = id;
        movie.title = title;
        movie.posterUrl = "http://img/" + id;
        movie.rating = "7.5";
        movie.groupName = "Drama";
        movie.year = "2020";
        movie.command = "http://host/movie/u/p/" + id + ".mkv";
        movie.hasFiles = 1;
        return movie;
    }

    @Test
    public void favouritesAreListedInTheOrderTheyWereAdded() {
        FavouritesDb db = new FavouritesDb(context);
        // Keys are the server URL and the name joined with no separator. The apostrophe in
        // "Alpha's TV" must survive storage.
        db.addFavourite(SERVER + "Zeta TV");
        db.addFavourite(SERVER + "Alpha's TV");
        db.addVodFavourite(SERVER + "42");
        db.addVodFavourite(SERVER + "17");
        db.addSeriesFavourite(SERVER + "9");

        // A new instance reads from storage, not from what the first one holds in memory.
        FavouritesDb reopened = new FavouritesDb(context);
        // Listed in the order added, not sorted: Zeta before Alpha.
        assertEquals(Arrays.asList(SERVER + "Zeta TV", SERVER + "Alpha's TV"), reopened.getFavourites());
        assertEquals(Arrays.asList(SERVER + "42", SERVER + "17"), reopened.getVodFavourites());

        reopened.removeFavourite(SERVER + "Alpha's TV");
        reopened.removeVodFavourite(SERVER + "42");
        reopened.removeSeriesFavourite(SERVER + "9");
        assertEquals(Arrays.asList(SERVER + "Zeta TV"), reopened.getFavourites());
        assertEquals(Arrays.asList(SERVER + "17"), reopened.getVodFavourites());
        assertTrue(reopened.getSeriesFavourites().isEmpty());
    }

    @Test
    public void historyKeepsTheTwentyLatestInTheOrderWatched() {
        HistoryDb db = new HistoryDb(context);
        // Adds 21 entries, newest last, from 'a'+21 down to 'a'+1. The cap of 20 drops the first
        // one added, 'a'+21.
        for (int i = 21; i >= 1; i--) {
            db.addVodHistory(SERVER + "movie" + (char) ('a' + i));
        }
        db.addLiveChHistory(SERVER + "Zeta");
        db.addLiveChHistory(SERVER + "Alpha");
        db.addSeriesHistory(SERVER + "5");
        // Adding then removing leaves the series history empty.
        db.removeSeriesHistory(SERVER + "5");

        Vector<String> vod = new HistoryDb(context).getVodHistory();
        assertEquals(20, vod.size());
        // Oldest kept entry first, last watched at the end.
        assertEquals(SERVER + "movie" + (char) ('a' + 20), vod.firstElement());
        assertEquals(SERVER + "movie" + (char) ('a' + 1), vod.lastElement());
        assertEquals(Arrays.asList(SERVER + "Zeta", SERVER + "Alpha"), db.getLiveChHistory());
        assertTrue(db.getSeriesHistory().isEmpty());
    }

    @Test
    public void favouriteMoviesOfAPlaylistKeepTheirDetails() {
        FavMoviesDatabase db = new FavMoviesDatabase(context);
        db.addMovie(movie(42, "Heat"), SERVER);
        db.addMovie(movie(17, "Alien"), SERVER);

        Vector<Movie> read = new FavMoviesDatabase(context).getMovies(SERVER);
        assertEquals(2, read.size());
        Movie first = read.get(0);
        assertEquals(42, first.numericId);
        assertEquals("Heat", first.title);
        assertEquals("http://img/42", first.posterUrl);
        assertEquals("7.5", first.rating);
        assertEquals("Drama", first.groupName);
        assertEquals("2020", first.year);
        assertEquals("http://host/movie/u/p/42.mkv", first.command);
        assertEquals(1, first.hasFiles);
        // Movies read back from the database are flagged fromDatabase.
        assertTrue(first.fromDatabase);
        assertTrue(db.containsMovie(17, SERVER));
        // Membership is per server: the same id under another server URL is not found.
        assertFalse(db.containsMovie(17, "http://other:80"));

        // A fresh Movie with the same id removes the stored one.
        db.removeMovie(movie(42, "Heat"), SERVER);
        assertFalse(db.containsMovie(42, SERVER));
    }

    @Test
    public void movieHistoryDropsTheOldestAfterTwenty() {
        FavMoviesHistoryDatabase db = new FavMoviesHistoryDatabase(context);
        for (int i = 1; i <= 21; i++) {
            db.addMovie(movie(i, "Movie " + i), SERVER);
        }
        Vector<Movie> history = new FavMoviesHistoryDatabase(context).getHistory(SERVER);
        assertEquals(20, history.size());
        // Movie 1, the first added, was dropped at the 21st insert, so the list runs from id 2 up
        // to 21.
        assertEquals(2, history.firstElement().numericId);
        assertEquals("Movie 21", history.lastElement().title);
        assertFalse(db.containsMovie(1, SERVER));
        assertTrue(db.containsMovie(21, SERVER));
    }
}
