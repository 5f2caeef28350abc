/*
 * Static playback state shared between screens: lock counts per category name, pending items,
 * seasons, an EPG event queue, and references to the current item, season and player. addNewMovies
 * drops entries already stored in the local movie table before adding the rest to pendingItems,
 * addSeasons appends and setQueue replaces the queue, and these methods and the pending getters
 * share one lock.
 */
package app.ui;

import android.content.Context;

import app.model.EpgEvent;
import app.storage.CategoryDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class PlaybackState
{
    public static Vector<EpgEvent> queue;
    /**
     * CategoryAdapter reads this map: a non-zero count for a category name shows that row's lock
     * icon.
     */
    public static HashMap<String, Integer> lockCounts;
    public static Vector<Movie> seasons;
    public static Vector<Category> pendingItems;
    public static Category currentItem;
    public static TreeNode currentPlayer;
    public static Movie currentSeason;
    public static Object lock;
    
    public PlaybackState() {
        super();
    }
    
    /**
     * Returns the shared vector itself, not a copy, so any change the caller makes alters the
     * stored list.
     */
    public static Vector<Category> getPendingItems() {
        synchronized (PlaybackState.lock) {
            return PlaybackState.pendingItems;
        }
    }
    
    /**
     * Builds a new list of names, in pendingItems order, while holding the lock.
     */
    public static Vector<String> getPendingTitles() {
        synchronized (PlaybackState.lock) {
            final Vector<String> vector = new Vector<String>();
            final Iterator<Category> iterator = PlaybackState.pendingItems.iterator();
            while (iterator.hasNext()) {
                vector.add(iterator.next().name);
            }
            return vector;
        }
    }
    
    /**
     * Empty body, so calling it changes no state.
     */
    public static void reset() {
    }
    
    public static void addNewMovies(final Vector<Category> vector, final Context context) {
        if (vector == null) {
            return;
        }
        // The database is read before the lock is taken, so other code waiting on the lock waits
        // only for the filtering loop.
        final Vector<String> categories = new CategoryDatabase(context).getCategories("movietable");
        synchronized (PlaybackState.lock) {
            // entries already stored in the local movie table are skipped
            for (final Category entry : vector) {
                // The key checked is AppConfig2.serverPass joined to the entry's category. An
                // entry whose key is absent is appended, and repeats inside the incoming vector
                // are each appended.
                if (!categories.contains(AppConfig2.serverPass + entry.category)) {
                    PlaybackState.pendingItems.add(entry);
                }
            }
        }
    }
    
    /**
     * Appends every season in order with no check for repeats; null input changes nothing.
     */
    public static void addSeasons(final Vector<Movie> vector) {
        if (vector == null) {
            return;
        }
        synchronized (PlaybackState.lock) {
            final Iterator<Movie> iterator = vector.iterator();
            while (iterator.hasNext()) {
                PlaybackState.seasons.add(iterator.next());
            }
        }
    }
    
    /**
     * Replaces the queue's contents; null input leaves the current queue as it is.
     */
    public static void setQueue(final Vector<EpgEvent> collection) {
        if (collection == null) {
            return;
        }
        PlaybackState.queue.clear();
        synchronized (PlaybackState.lock) {
            PlaybackState.queue.addAll(collection);
        }
    }
    
    static {
        new LinkedList<Object>();
        PlaybackState.lockCounts = new HashMap<String, Integer>();
        new Vector<Object>();
        new Vector<Object>();
        PlaybackState.lock = new Object();
        PlaybackState.pendingItems = new Vector<Category>();
        PlaybackState.seasons = new Vector<Movie>();
        // The current season, item and player stay null until they are set elsewhere.
        PlaybackState.currentSeason = null;
        PlaybackState.currentItem = null;
        new Vector<Object>();
        new Vector<Object>();
        new Vector<Object>();
        PlaybackState.queue = new Vector<EpgEvent>();
        PlaybackState.currentPlayer = null;
        new Vector<Object>();
        new Vector<Object>();
        new Vector<Object>();
        new Vector<Object>();
        new Vector<Object>();
        new Vector<Object>();
        new Vector<Object>();
    }
}
