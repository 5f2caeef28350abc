package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import app.ui.RecentDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Where the movie and series players resume: stored positions and the last episode of a series. */
@RunWith(RobolectricTestRunner.class)
public class ResumeStoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void moviePositionIsSavedUpdatedAndForgotten() {
        RecentWatchDatabase db = new RecentWatchDatabase(context);
        // Keys are the server URL and the title joined with no separator. The apostrophe checks
        // quoting.
        db.insertRecent("http://h:80Heat's", "120000", "5400000");
        db.insertRecent("http://h:80Alien", "90000", "6000000");
        // Updating a position changes the stored time but not the order of the names.
        db.updateTime("http://h:80Heat's", "180000");

        RecentWatchDatabase reopened = new RecentWatchDatabase(context);
        assertEquals(Arrays.asList("http://h:80Heat's", "http://h:80Alien"), reopened.getNames());
        assertEquals("180000", reopened.getTime("http://h:80Heat's"));
        // An unknown name gives the default "60000", not null.
        assertEquals("60000", reopened.getTime("unknown"));

        reopened.deleteRecent("http://h:80Heat's");
        assertEquals(Arrays.asList("http://h:80Alien"), reopened.getNames());
    }

    @Test
    public void catchUpAndMobileMoviePositionIsSavedUpdatedAndForgotten() {
        RecentDb db = new RecentDb(context);
        db.insertRecent("Heat's", "120000");
        db.updateTime("Heat's", "150000");

        RecentDb reopened = new RecentDb(context);
        assertEquals(Arrays.asList("Heat's"), reopened.getRecentNames());
        assertEquals("150000", reopened.getTimeFor("Heat's"));
        // Same default as RecentWatchDatabase for a name never saved.
        assertEquals("60000", reopened.getTimeFor("unknown"));
        reopened.deleteRecent("Heat's");
        assertTrue(reopened.getRecentNames().isEmpty());
    }

    @Test
    public void lastEpisodeOfASeriesIsOneRowUpdatedInPlace() {
        SeriesEpisodeDatabase db = new SeriesEpisodeDatabase(context);
        assertFalse(db.hasSeries("Dark's"));
        db.insertEpisode("Dark's", "Season 1", "1");
        // The update replaces the series' row, so only one row exists below, holding the newer
        // season and episode.
        db.updateEpisode("Dark's", "Season 2", "3");

        SeriesEpisodeDatabase reopened = new SeriesEpisodeDatabase(context);
        assertTrue(reopened.hasSeries("Dark's"));
        // Read straight from the table to prove there is a single row, which hasSeries alone
        // cannot show.
        try (Cursor row = reopened.database.rawQuery("SELECT SEASON_NAME, EPISODE_NAME FROM seriesseasonepisodeinfo", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("Season 2", row.getString(0));
            assertEquals("3", row.getString(1));
        }
    }
}
