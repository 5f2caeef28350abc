/*
 * Static store of the media catalogue lists and of the favourite, recent and history name lists,
 * shared through public static fields. Loaders append with the add methods, clearAll empties the
 * catalogue lists, and the get...Names methods build new label vectors for menus, each starting
 * with fixed labels followed by stored names. The favourite, recent and history adders keep a key
 * list in step with an entry list to drop repeats, and they also register each new entry in a
 * by-name map on its model class. clearAll and the builders for favourites, recents, history,
 * movies and series take the lock, while the add methods rely on Vector's own synchronization.
 */
package app.ui;

import app.model.CategoryNode;
import app.model.Category;
import app.model.SeriesSection;
import app.model.Category2;
import app.model.Channel;
import app.model.Movie;
import app.model.ExtraInfo;
import app.model.ItemDetail;
import app.model.EpgEvent;
import app.model.ChannelSection;
import app.model.ChannelGroup;
import app.model.MovieSection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class MediaLists
{
    public static Vector<ChannelSection> favoriteEntries;
    /**
     * Keys already passed to addFavorite. They are checked before adding, so each name gets one
     * ChannelSection, and they are appended in the same order as favoriteEntries.
     */
    public static Vector<String> favoriteKeys;
    public static Vector<String> recordNames;
    public static Vector<Movie> categoryEntries;
    public static Vector<String> historyKeys;
    public static Vector<Channel> channelGroups;
    public static Vector<MovieSection> recentEntries;
    public static Vector<Channel> groupSet;
    public static Vector<EpgEvent> pendingItems;
    public static Vector<ExtraInfo> extras;
    public static Vector<String> channelNames;
    /**
     * Keyed by the integer that putItemById parses from a string id.
     */
    public static HashMap<Integer, ItemDetail> itemsById;
    public static Vector<Category> favoriteGroups;
    /**
     * Monitor shared by clearAll and the group-name builders; the add methods do not take it.
     */
    public static Object lock;
    public static Vector<SeriesSection> movieGroups;
    /**
     * Strings that getCategoryNames returns unchanged and that getCategoryGroupNames looks up
     * through Category.findById.
     */
    public static Vector<String> categoryNames;
    public static Vector<Category2> seriesGroups;
    public static Vector<String> vodNames;
    public static Vector<ChannelGroup> historyEntries;
    public static Vector<CategoryNode> items;
    public static Vector<String> recentKeys;
    
    static {
        // Every collection is created when the class loads, so callers can iterate them without
        // null checks.
        MediaLists.items = new Vector<CategoryNode>();
        MediaLists.lock = new Object();
        MediaLists.favoriteGroups = new Vector<Category>();
        MediaLists.movieGroups = new Vector<SeriesSection>();
        MediaLists.seriesGroups = new Vector<Category2>();
        MediaLists.channelGroups = new Vector<Channel>();
        MediaLists.categoryEntries = new Vector<Movie>();
        MediaLists.extras = new Vector<ExtraInfo>();
        MediaLists.itemsById = new HashMap<Integer, ItemDetail>();
        MediaLists.categoryNames = new Vector<String>();
        MediaLists.groupSet = new Vector<Channel>();
        MediaLists.pendingItems = new Vector<EpgEvent>();
        MediaLists.channelNames = new Vector<String>();
        MediaLists.vodNames = new Vector<String>();
        MediaLists.recordNames = new Vector<String>();
        MediaLists.favoriteEntries = new Vector<ChannelSection>();
        MediaLists.favoriteKeys = new Vector<String>();
        MediaLists.recentEntries = new Vector<MovieSection>();
        MediaLists.recentKeys = new Vector<String>();
        MediaLists.historyEntries = new Vector<ChannelGroup>();
        MediaLists.historyKeys = new Vector<String>();
    }
    
    /**
     * Empties the catalogue lists and itemsById under the lock. The favourite, recent and history
     * lists, their key lists, and channelNames, vodNames and recordNames are not cleared, so they
     * keep their contents across a clear.
     */
    public static void clearAll() {
        synchronized (MediaLists.lock) {
            MediaLists.favoriteGroups.clear();
            MediaLists.movieGroups.clear();
            MediaLists.seriesGroups.clear();
            MediaLists.channelGroups.clear();
            MediaLists.categoryEntries.clear();
            MediaLists.extras.clear();
            MediaLists.itemsById.clear();
            MediaLists.categoryNames.clear();
            MediaLists.groupSet.clear();
            MediaLists.pendingItems.clear();
            MediaLists.items.clear();
        }
    }
    
    /**
     * Appends without checking for repeats, so adding the same channel twice lists it twice.
     */
    public static void addChannelGroup(final Channel channel) {
        try {
            MediaLists.channelGroups.add(channel);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Ignores a null or empty key and any key already recorded. Otherwise it records the key,
     * creates a ChannelGroup with that name, registers it in ChannelGroup.groupsById and appends
     * it to historyEntries. For example, the keys "Drama", "Drama" and "" add a single entry.
     */
    public static void addHistory(final String key) {
        if (key == null) {
            return;
        }
        if (key.length() != 0) {
            if (!MediaLists.historyKeys.contains(key)) {
                MediaLists.historyKeys.add(key);
                final Vector<ChannelGroup> historyEntries = MediaLists.historyEntries;
                final ChannelGroup group = new ChannelGroup();
                try {
                    group.name = key;
                    // If registration throws, the group is still appended, because the add below
                    // is outside the try.
                    ChannelGroup.groupsById.put(group.name, group);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                historyEntries.add(group);
            }
        }
    }
    
    /**
     * Same steps as addHistory, using recentKeys and MovieSection.sectionsById. A repeated or
     * empty key leaves both recent lists unchanged.
     */
    public static void addRecent(final String key) {
        if (key == null) {
            return;
        }
        if (key.length() != 0) {
            if (!MediaLists.recentKeys.contains(key)) {
                MediaLists.recentKeys.add(key);
                final Vector<MovieSection> recentEntries = MediaLists.recentEntries;
                final MovieSection movieSection = new MovieSection();
                try {
                    movieSection.name = key;
                    MovieSection.sectionsById.put(movieSection.name, movieSection);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                recentEntries.add(movieSection);
            }
        }
    }
    
    /**
     * Plain append with no check for repeats.
     */
    public static void addCategoryEntry(final Movie movie) {
        try {
            MediaLists.categoryEntries.add(movie);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Same steps as addHistory, using favoriteKeys and ChannelSection.sectionsById for favourites.
     */
    public static void addFavorite(final String key) {
        if (key == null) {
            return;
        }
        if (key.length() != 0) {
            if (!MediaLists.favoriteKeys.contains(key)) {
                MediaLists.favoriteKeys.add(key);
                final Vector<ChannelSection> favoriteEntries = MediaLists.favoriteEntries;
                final ChannelSection channelSection = new ChannelSection();
                try {
                    channelSection.name = key;
                    ChannelSection.sectionsById.put(channelSection.name, channelSection);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                favoriteEntries.add(channelSection);
            }
        }
    }
    
    public static void addExtra(final ExtraInfo extraInfo) {
        try {
            MediaLists.extras.add(extraInfo);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns "All" followed by the categoryName that Category.findById gives for each stored
     * string, in stored order. For example, stored ["7", "9"] gives ["All", name for "7", name for
     * "9"].
     */
    public static Vector<String> getCategoryGroupNames() {
        final Vector<String> vector = new Vector<String>();
        vector.add("All");
        final Iterator<String> iterator = MediaLists.categoryNames.iterator();
        while (iterator.hasNext()) {
            vector.add(Category.findById(iterator.next()).categoryName);
        }
        return vector;
    }
    
    /**
     * Linear scan that returns the first node whose categoryName equals s, or null when none does.
     */
    public static CategoryNode findItemByName(final String s) {
        for (final CategoryNode categoryNode : MediaLists.items) {
            if (categoryNode.categoryName.equals(s)) {
                return categoryNode;
            }
        }
        return null;
    }
    
    /**
     * The id must parse as a decimal int. A value such as "a1" is printed and nothing is stored,
     * and an id already present has its detail replaced.
     */
    public static void putItemById(final String s, final ItemDetail itemDetail) {
        try {
            MediaLists.itemsById.put(Integer.parseInt(s), itemDetail);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Same shape as getCategoryGroupNames, but the stored strings are copied as they are, with no
     * lookup.
     */
    public static Vector<String> getCategoryNames() {
        final Vector<String> vector = new Vector<String>();
        vector.add("All");
        final Iterator<String> iterator = MediaLists.categoryNames.iterator();
        while (iterator.hasNext()) {
            vector.add(iterator.next());
        }
        return vector;
    }
    
    /**
     * Returns a new vector each time, so callers may change it. The two fixed labels shift stored
     * names by two, so position i maps to favoriteGroups.get(i - 2); for example, position 2 is
     * the first stored group.
     */
    public static Vector getFavoriteGroupNames() {
        synchronized (MediaLists.lock) {
            final Vector vector = new Vector();
            vector.add("FAVORITE");
            vector.add("RECENTS");
            for (int i = 0; i < MediaLists.favoriteGroups.size(); ++i) {
                vector.add(MediaLists.favoriteGroups.get(i).categoryName);
            }
            return vector;
        }
    }
    
    /**
     * Same layout as getFavoriteGroupNames, filled from the names of favoriteEntries.
     */
    public static Vector getFavoriteNames() {
        synchronized (MediaLists.lock) {
            final Vector vector = new Vector();
            vector.add("FAVORITE");
            vector.add("RECENTS");
            for (int i = 0; i < MediaLists.favoriteEntries.size(); ++i) {
                vector.add(MediaLists.favoriteEntries.get(i).name);
            }
            return vector;
        }
    }
    
    /**
     * Two fixed labels followed by the history entry names, so position i maps to
     * historyEntries.get(i - 2).
     */
    public static Vector getHistoryNames() {
        synchronized (MediaLists.lock) {
            final Vector vector = new Vector();
            vector.add("FAVORITE");
            vector.add("RECENTS");
            for (int i = 0; i < MediaLists.historyEntries.size(); ++i) {
                vector.add(MediaLists.historyEntries.get(i).name);
            }
            return vector;
        }
    }
    
    /**
     * Three fixed labels come first, so position 3 is movieGroups.get(0).
     */
    public static Vector getMovieGroupNames() {
        synchronized (MediaLists.lock) {
            final Vector vector = new Vector();
            vector.add("ALL");
            vector.add("FAVORITE");
            vector.add("History");
            for (int i = 0; i < MediaLists.movieGroups.size(); ++i) {
                vector.add(MediaLists.movieGroups.get(i).name);
            }
            return vector;
        }
    }
    
    /**
     * Two fixed labels followed by the recent entry names in the order they were added.
     */
    public static Vector getRecentNames() {
        synchronized (MediaLists.lock) {
            final Vector vector = new Vector();
            vector.add("FAVORITE");
            vector.add("RECENTS");
            for (int i = 0; i < MediaLists.recentEntries.size(); ++i) {
                vector.add(MediaLists.recentEntries.get(i).name);
            }
            return vector;
        }
    }
    
    /**
     * Like getMovieGroupNames, with three fixed labels, so position i maps to seriesGroups.get(i -
     * 3).
     */
    public static Vector getSeriesGroupNames() {
        synchronized (MediaLists.lock) {
            final Vector vector = new Vector();
            vector.add("ALL");
            vector.add("FAVORITE");
            vector.add("History");
            for (int i = 0; i < MediaLists.seriesGroups.size(); ++i) {
                vector.add(MediaLists.seriesGroups.get(i).name);
            }
            return vector;
        }
    }
}
