package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.model.CategoryNode;
import app.model.LiveChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Vector;

/** The live TV cache the TV players read: categories per server, channels per category, hidden categories, last channel. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvCacheTest {
    private static final String SERVER = "http://127.0.0.1:8080";
    private final Context context = RuntimeEnvironment.getApplication();

    private static LiveChannel channel(int n) {
        // The apostrophe in every name checks quoting. channel(2) reads back with num "2", stream
        // id "102" and index 2.
        return new LiveChannel("" + n, "Ch " + n + "'s", "" + (100 + n), "http://logo/" + n, "7", "1", "3", "", "", "" + n);
    }

    @Test
    public void categoriesOfAServerAreReadBackInTheirSavedOrder() {
        CategoryDatabase2 db = new CategoryDatabase2(context);
        // Favourite and History are stored as categories like any other, here at positions 1 and
        // 2.
        db.insertCategories(new Vector<>(Arrays.asList(new CategoryNode("Favourite", "Favourite", "0", 1),
                new CategoryNode("History", "History", "0", 2), new CategoryNode("7", "News", "0", 3))), SERVER);
        db.insertCategory(new CategoryNode("9", "Sport", "0", 4), SERVER);

        Vector<CategoryNode> read = new CategoryDatabase2(context).getCategories(SERVER);
        // Read back in the saved order, with the single insert appended after the batch.
        assertEquals(Arrays.asList("Favourite", "History", "News", "Sport"), new CategoryDatabase2(context).getCategoryNames(SERVER));
        assertEquals("7", read.get(2).categoryId);
        assertEquals("0", read.get(2).parentId);
        assertEquals(4, read.get(3).position);

        // Clearing is per server. The other server URL never had rows, so its list is empty too.
        db.clearTable(SERVER);
        assertTrue(db.getCategories(SERVER).isEmpty());
        assertTrue(db.getCategories("http://other:80").isEmpty());
    }

    @Test
    public void channelsOfACategoryKeepEveryColumnAndTheirOrder() {
        ChannelDatabase db = new ChannelDatabase(context);
        // One table per server and category: the server URL, "_", then the category id.
        String table = SERVER + "_7";
        // Inserted as 2 then 1, and read back in that order, not sorted by number.
        db.insertChannels(new Vector<>(Arrays.asList(channel(2), channel(1))), table);
        db.insertChannel(channel(3), table);

        Vector<LiveChannel> read = new ChannelDatabase(context).getChannels(table);
        assertEquals(Arrays.asList("Ch 2's", "Ch 1's", "Ch 3's"), db.getChannelNames(table));
        LiveChannel first = read.get(0);
        assertEquals("2", first.num);
        assertEquals("102", first.streamId);
        assertEquals("http://logo/2", first.streamIcon);
        assertEquals("7", first.categoryId);
        assertEquals("1", first.tvArchive);
        assertEquals("3", first.tvArchiveDuration);
        assertEquals(2, first.index);

        db.deleteChannel(channel(1), table);
        assertEquals(Arrays.asList("Ch 2's", "Ch 3's"), db.getChannelNames(table));
    }

    @Test
    public void watchedHistoryKeepsTheLatestTwentyChannels() {
        ChannelDatabase db = new ChannelDatabase(context);
        String table = SERVER + "_History";
        for (int i = 1; i <= 21; i++) {
            // The capped insert keeps 20 rows and drops the oldest, so Ch 1's is gone after the
            // 21st.
            db.insertChannelCapped(channel(i), table);
        }
        Vector<String> names = db.getChannelNames(table);
        assertEquals(20, names.size());
        assertEquals("Ch 2's", names.firstElement());
        assertEquals("Ch 21's", names.lastElement());
    }

    @Test
    public void hiddenCategoriesAreAddedAndRemovedPerSection() {
        PlayerCategoryDatabase db = new PlayerCategoryDatabase(context);
        // Each section name is its own list, so catptable and movieptable do not mix.
        db.insertCategory(SERVER + "Adults", "catptable");
        db.insertCategory(SERVER + "Kids", "catptable");
        db.insertCategory(SERVER + "Drama", "movieptable");

        assertEquals(Arrays.asList(SERVER + "Adults", SERVER + "Kids"), db.getTvCategories("catptable"));
        db.deleteCategory(SERVER + "Adults", "catptable");
        assertEquals(Arrays.asList(SERVER + "Kids"), db.getTvCategories("catptable"));
        db.clearTable("movieptable");
        assertTrue(db.getTvCategories("movieptable").isEmpty());
        assertTrue(new CategoryDatabase(context).getCategories("movietable").isEmpty());
    }

    @Test
    public void lastChannelIsOneRowOverwrittenOnEachSave() {
        new RecentChannelStore(context).saveRecentChannel("7", "News", "Ch 1");
        // A new store each time. The second save replaces the first instead of adding a row.
        new RecentChannelStore(context).saveRecentChannel("9", "Sport's", "Ch 2");

        RecentChannelStore store = new RecentChannelStore(context);
        assertEquals("9", store.getCategoryId());
        assertEquals("Sport's", store.getCategoryName());
        assertEquals("Ch 2", store.getChannelName());
    }
}
