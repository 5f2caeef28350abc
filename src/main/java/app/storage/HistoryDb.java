/*
 * Records recently used live channels, series and VOD items in three tables of their own SQLite
 * file, each kept at 20 distinct names by the add methods. Each add method counts the table's rows
 * and inserts directly while below the cap. At the cap it first removes one existing row through
 * the matching remove method and then inserts, so the count stays at 20. All methods share the
 * lazily opened handle from openDatabase, and each getter returns every stored name in a Vector,
 * which is empty when the database cannot be opened.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.Vector;

public class HistoryDb {

    public SQLiteDatabase database = null;
    public Context context;
    public HistoryDb(Context context){
        this.context = context;
    }

    // Live channels
    public void addLiveChHistory(String channel) {
        if (openDatabase()) {
            // queryNumEntries counts the whole table, and the count picks between a plain insert
            // and evict-then-insert. For example, 19 rows gives an insert up to 20, while 20 rows
            // removes one row and inserts, staying at 20.
            long liveHistoryItems = DatabaseUtils.queryNumEntries(database, "main.livechhistory");
            Log.d("PlayerMoviesSeriesHisto", "addLiveChHistory: "+liveHistoryItems);
            if (liveHistoryItems<20) {
                channel = channel.replaceAll("'", "''");
                // A channel already present violates the UNIQUE column, so execSQL throws and the
                // exception reaches the caller.
                database.execSQL("INSERT INTO main.livechhistory (channel) VALUES('"+channel+"')");
            } else {
                // history is full: drop the first stored entry before adding the new one
                String channelTmp = "";
                if (openDatabase()) {
                    // Without ORDER BY, the row taken is simply the first one the query returns,
                    // so which entry is dropped depends on SQLite's scan order.
                    Cursor c = database.rawQuery("SELECT channel FROM main.livechhistory", null);
                    if (c.moveToNext())
                        channelTmp = c.getString(c.getColumnIndex("channel"));
                    c.close();
                }
                // If no row came back or the stored name is empty, both the removal and the
                // insertion are skipped, so the new channel is not recorded.
                if(channelTmp!=null && !channelTmp.isEmpty()) {
                    // channelTmp is passed unescaped because removeLiveChHistory doubles the
                    // quotes itself. Removing first frees a slot, and it also frees the UNIQUE
                    // value when the new channel equals the dropped one.
                    removeLiveChHistory(channelTmp);
                    channel = channel.replaceAll("'", "''");
                    database.execSQL("INSERT INTO main.livechhistory (channel) VALUES('" + channel + "')");
                }
            }

        }
    }

    /**
     * There is no ORDER BY, so the names come back in whatever order SQLite returns.
     */
    public Vector<String> getLiveChHistory() {

        Vector<String> favouritesList = new Vector<String>();
        if (openDatabase()) {
            Cursor c = database.rawQuery("SELECT channel FROM main.livechhistory", null);
            while (c.moveToNext())
                favouritesList.add(c.getString(c.getColumnIndex("channel")));
            c.close();
        }
        return favouritesList;
    }

    /**
     * Also used by the eviction path of addLiveChHistory; it deletes the single matching row, or
     * nothing if the name is absent.
     */
    public void removeLiveChHistory(String channel) {
        if (openDatabase()) {
            channel = channel.replaceAll("'", "''");
            database.execSQL("DELETE FROM main.livechhistory WHERE channel='"+channel+"'");
        }
    }

    // Series
    public void addSeriesHistory(String channel) {
        if (openDatabase()) {
            // Same cap of 20 and the same evict-then-insert flow as addLiveChHistory, applied to
            // the series table.
            long seriesHistoryItems = DatabaseUtils.queryNumEntries(database, "main.serieshistory");
            Log.d("PlayerMoviesSeriesHisto", "addSeriesHistory: "+seriesHistoryItems);
            if (seriesHistoryItems<20) {
                channel = channel.replaceAll("'", "''");
                database.execSQL("INSERT INTO main.serieshistory (channel) VALUES('"+channel+"')");
            } else {
                // history is full: drop the first stored entry before adding the new one
                String channelTmp = "";
                if (openDatabase()) {
                    Cursor c = database.rawQuery("SELECT channel FROM main.serieshistory", null);
                    if (c.moveToNext())
                        channelTmp = c.getString(c.getColumnIndex("channel"));
                    c.close();
                }
                if(channelTmp!=null && !channelTmp.isEmpty()) {
                    removeSeriesHistory(channelTmp);
                    channel = channel.replaceAll("'", "''");
                    database.execSQL("INSERT INTO main.serieshistory (channel) VALUES('" + channel + "')");
                }
            }

        }
    }

    public Vector<String> getSeriesHistory() {

        Vector<String> favouritesList = new Vector<String>();
        if (openDatabase()) {
            Cursor c = database.rawQuery("SELECT channel FROM main.serieshistory", null);
            while (c.moveToNext())
                favouritesList.add(c.getString(c.getColumnIndex("channel")));
            c.close();
        }
        return favouritesList;
    }

    public void removeSeriesHistory(String channel) {
        if (openDatabase()) {
            channel = channel.replaceAll("'", "''");
            database.execSQL("DELETE FROM main.serieshistory WHERE channel='"+channel+"'");
        }
    }

    // Vod
    public void addVodHistory(String channel) {
        if (openDatabase()) {
            // Same cap and eviction flow, applied to the VOD table.
            long vodHistoryItems = DatabaseUtils.queryNumEntries(database, "main.vodhistory");
            Log.d("PlayerMoviesSeriesHisto", "addVodHistory: "+vodHistoryItems);
            if (vodHistoryItems<20) {
                channel = channel.replaceAll("'", "''");
                database.execSQL("INSERT INTO main.vodhistory (channel) VALUES('"+channel+"')");
            } else {
                // history is full: drop the first stored entry before adding the new one
                String channelTmp = "";
                if (openDatabase()) {
                    Cursor c = database.rawQuery("SELECT channel FROM main.vodhistory", null);
                    // Same unordered first-row pick as the live-channel eviction.
                    if (c.moveToNext())
                        channelTmp = c.getString(c.getColumnIndex("channel"));
                    c.close();
                }
                if(channelTmp!=null && !channelTmp.isEmpty()) {
                    removeVodHistory(channelTmp);
                    channel = channel.replaceAll("'", "''");
                    database.execSQL("INSERT INTO main.vodhistory (channel) VALUES('" + channel + "')");
                }
            }

        }
    }

    public Vector<String> getVodHistory() {

        Vector<String> favouritesList = new Vector<String>();
        if (openDatabase()) {
            Cursor c = database.rawQuery("SELECT channel FROM main.vodhistory", null);
            while (c.moveToNext())
                favouritesList.add(c.getString(c.getColumnIndex("channel")));
            c.close();
        }
        return favouritesList;
    }

    public void removeVodHistory(String channel) {
        if (openDatabase()) {
            channel = channel.replaceAll("'", "''");
            database.execSQL("DELETE FROM main.vodhistory WHERE channel='"+channel+"'");
        }
    }

    /**
     * On first use it opens or creates the history file and creates the three tables only when the
     * file did not exist before. Later calls return true immediately while the handle stays open.
     */
    public final boolean openDatabase() {
        if (database!=null && database.isOpen()) return true;

        File database_db_file = new File(context.getFilesDir(), "sols55555.sqlite");
        // Tested before openOrCreateDatabase creates the file, so table setup runs only for a new
        // file.
        boolean database_db_file_exists = database_db_file.exists();
        database = SQLiteDatabase.openOrCreateDatabase(database_db_file, null);
        if (!database_db_file_exists) {
            database.execSQL("CREATE TABLE IF NOT EXISTS main.livechhistory (" +
                    "pk_id INTEGER PRIMARY KEY" +
                    "  AUTOINCREMENT" +
                    "  NOT NULL" +
                    " ," +
                    " channel VARCHAR(500) NOT NULL" +
                    "  UNIQUE" +
                    " )");
            database.execSQL("CREATE TABLE IF NOT EXISTS main.vodhistory (" +
                    "pk_id INTEGER PRIMARY KEY" +
                    "  AUTOINCREMENT" +
                    "  NOT NULL" +
                    " ," +
                    " channel VARCHAR(500) NOT NULL" +
                    "  UNIQUE" +
                    " )");
            database.execSQL("CREATE TABLE IF NOT EXISTS main.serieshistory (" +
                    "pk_id INTEGER PRIMARY KEY" +
                    "  AUTOINCREMENT" +
                    "  NOT NULL" +
                    " ," +
                    " channel VARCHAR(500) NOT NULL" +
                    "  UNIQUE" +
                    " )");
        }
        return database!=null && database.isOpen();
    }
}
