/*
 * Stores lists of live channels in an SQLite database, one caller-chosen table per list, using the
 * same pattern as the category store. Each public method reduces the table name with
 * sanitizeTableName and calls ensureTable, which creates the eleven-column table through
 * createTable when it is missing. Reads clear and refill the shared channelNames or channels
 * vector and return it. insertChannelCapped builds a bounded history from countChannels,
 * getFirstStreamId and a delete by stream id, and each of these helpers opens and closes the
 * database on its own.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.model.LiveChannel;
import app.util.LogFormatter;

import java.util.Vector;

public class ChannelDatabase extends SQLiteOpenHelper {

    /**
     * Used only by deleteDatabase, which does nothing while this is null.
     */
    public Context context = null;
    /**
     * Result buffer of getChannelNames, shared across calls and returned directly.
     */
    public Vector<String> channelNames = new Vector<String>();
    /**
     * Result buffer of getChannels, cleared and refilled on each call and returned directly.
     */
    public Vector<LiveChannel> channels = new Vector<LiveChannel>();

    public ChannelDatabase(Context context) {
        // onCreate and onUpgrade are empty, so channel tables exist only once ensureTable has
        // created them.
        super(context, "LiveTvChannelsDB11", null, 1);
        this.context = context;
    }

    /**
     * Deletes the entire database file, so every channel table is removed at once; errors are
     * printed.
     */
    public void deleteDatabase() {
        try {
            if (context != null) {
                context.deleteDatabase("LiveTvChannelsDB11");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Strips characters that are not allowed in the table name
    public final String sanitizeTableName(String name) {
        // Keeps ASCII letters, digits, $ and characters from U+0080 upward; "fav_list 2" becomes
        // "favlist2", because underscores and spaces are dropped.
        return name.replaceAll("[^A-Za-z0-9$\\u0080-\\uFFFF]", "");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Every column is TEXT, including numbers such as channel_num and channel_list_position, so
     * values come back as strings. IF NOT EXISTS makes a second call harmless.
     */
    public void createTable(String tableName) {
        try {
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "(id INTEGER PRIMARY KEY AUTOINCREMENT " +
                    "NOT NULL, channel_num TEXT," +
                    "channel_name TEXT," +
                    "channel_stream_id TEXT," +
                    "channel_stream_icon TEXT," +
                    "channel_cat_id TEXT," +
                    "channel_archive TEXT," +
                    "channel_archive_duration TEXT," +
                    "channel_cur_program TEXT," +
                    "channel_cur_program_progress TEXT," +
                    "channel_list_position TEXT)";
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only channel_name values in the order the query yields them, via the shared
     * channelNames vector.
     */
    public Vector<String> getChannelNames(String table) {
        try {
            String tableName = sanitizeTableName(table);
            ensureTable(tableName);
            SQLiteDatabase db = getReadableDatabase();
            channelNames.clear();
            String channelname;

            Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, new String[]{});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int index = cursor.getColumnIndex("channel_name");
                        channelname = cursor.getString(index);

                        channelNames.add(channelname);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelNames;
    }

    /**
     * Unlike the category reader, this does no parsing, so each column passes through as a string.
     * A failure is printed, and the rows gathered so far are returned.
     */
    public Vector<LiveChannel> getChannels(String table) {
        try {
            String tableName = sanitizeTableName(table);
            ensureTable(tableName);
            SQLiteDatabase db = getReadableDatabase();
            channels.clear();
            String channelnum,  channelname,  channelstreamid,  channelicon,  channelcatid,
                    channelarchive,  channelarchiveduration,  channelcurprogram,
                    channelcurprogramprogress,  channellistposition;

            Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, new String[]{});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int index = cursor.getColumnIndex("channel_num");
                        channelnum = cursor.getString(index);

                        index = cursor.getColumnIndex("channel_name");
                        channelname = cursor.getString(index);

                        index = cursor.getColumnIndex("channel_stream_id");
                        channelstreamid = cursor.getString(index);

                        index = cursor.getColumnIndex("channel_stream_icon");
                        channelicon = cursor.getString(index);

                        index = cursor.getColumnIndex("channel_cat_id");
                        channelcatid = cursor.getString(index);

                        index = cursor.getColumnIndex("channel_archive");
                        channelarchive = cursor.getString(index);

                        index = cursor.getColumnIndex("channel_archive_duration");
                        channelarchiveduration = cursor.getString(index);

                        index = cursor.getColumnIndex("channel_cur_program");
                        channelcurprogram = cursor.getString(index);

                        index = cursor.getColumnIndex("channel_cur_program_progress");
                        channelcurprogramprogress = cursor.getString(index);

                        index = cursor.getColumnIndex("channel_list_position");
                        channellistposition = cursor.getString(index);

                        // The arguments follow the table's column order, from channel_num to
                        // channel_list_position.
                        channels.add(new LiveChannel(channelnum,channelname,channelstreamid,channelicon,channelcatid,
                                channelarchive,channelarchiveduration,channelcurprogram,channelcurprogramprogress,channellistposition));

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channels;
    }

    /**
     * There is no try/catch, so database errors reach the caller. The delete matches on
     * channel_stream_id, so every row sharing that stream id is removed, not just one.
     */
    public void deleteChannel(LiveChannel l, String table) {
        String tableName = sanitizeTableName(table);
        ensureTable(tableName);
        SQLiteDatabase db = getWritableDatabase();
        db.delete(tableName, "channel_stream_id = ?", new String[] { String.valueOf(l.streamId) });
        db.close();
    }

    /**
     * Inserts a single channel; the current-program fields are written as empty strings and the
     * list position comes from index. No duplicate check is made.
     */
    public void insertChannel(LiveChannel l, String table) {
        try {
            String tableName = sanitizeTableName(table);
            ensureTable(tableName);
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("channel_num", l.num);
            values.put("channel_name", l.name);
            values.put("channel_stream_id", l.streamId);
            values.put("channel_stream_icon", l.streamIcon);
            values.put("channel_cat_id", l.categoryId);
            values.put("channel_archive", l.tvArchive);
            values.put("channel_archive_duration", l.tvArchiveDuration);
            values.put("channel_cur_program", "");
            values.put("channel_cur_program_progress", "");
            values.put("channel_list_position", l.index);
            db.insert(tableName, null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Once the table holds 20 rows, the first row is removed before the new one is added
    public void insertChannelCapped(LiveChannel l, String table) {

        // For example, with 20 rows the first row's stream id is read, every row with that id is
        // deleted, and the new channel is appended, leaving 20 rows when ids are unique. Only one
        // id is removed per call, so a table already above 20 stays above. The new channel is not
        // deleted first, so adding an existing channel again creates a second row.
        try
        {
            String tableName = sanitizeTableName(table);
            ensureTable(tableName);
            String source = tableName;
            // countChannels is called once for the log and again for the check; each call opens
            // and closes the database.
            Log.d("LiveTvChannelsDB", "insertCatData: " + countChannels(tableName));

            // Below the cap, the row is inserted exactly as in insertChannel.
            if (countChannels(tableName) < 20) {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("channel_num", l.num);
                values.put("channel_name", l.name);
                values.put("channel_stream_id", l.streamId);
                values.put("channel_stream_icon", l.streamIcon);
                values.put("channel_cat_id", l.categoryId);
                values.put("channel_archive", l.tvArchive);
                values.put("channel_archive_duration", l.tvArchiveDuration);
                values.put("channel_cur_program", "");
                values.put("channel_cur_program_progress", "");
                values.put("channel_list_position", l.index);
                db.insert(tableName, null, values);
                db.close();
            }
            else {
                // Picks the row to evict; "first" means the first row of an unordered SELECT.
                String streamID = getFirstStreamId(source);
                Log.d("LiveTvChannelsDB", "insertHistoryCatChannelToPlaylistDB: " + streamID);
                // Reducing an already reduced name returns it unchanged, so tableName1 equals
                // tableName.
                String tableName1 = sanitizeTableName(source);
                ensureTable(tableName1);
                SQLiteDatabase db = getWritableDatabase();
                db.delete(tableName1, "channel_stream_id = ?", new String[] { String.valueOf(streamID) });
                db.close();
                Log.d("LiveTvChannelsDB", "insertHistoryCatChannelToPlaylistDB: " + countChannels(source));
                // A new handle is requested because the close above shut the helper's database.
                SQLiteDatabase db1 = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("channel_num", l.num);
                values.put("channel_name", l.name);
                values.put("channel_stream_id", l.streamId);
                values.put("channel_stream_icon", l.streamIcon);
                values.put("channel_cat_id", l.categoryId);
                values.put("channel_archive", l.tvArchive);
                values.put("channel_archive_duration", l.tvArchiveDuration);
                values.put("channel_cur_program", "");
                values.put("channel_cur_program_progress", "");
                values.put("channel_list_position", l.index);
                db1.insert(tableName, null, values);
                db1.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes a name that has already been reduced and binds it as a query parameter against
     * sqlite_master.
     */
    public final void ensureTable(String tableName) {
        boolean tableExists = false;
        try {
            Cursor cursor = getReadableDatabase().rawQuery("select DISTINCT tbl_name from "
                    + "sqlite_master where tbl_name = ?", new String[]{tableName});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    tableExists = true;
                } else {
                    cursor.close();
                    tableExists = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed lookup also leads to creating the table
        if (!tableExists) {
            createTable(tableName);
        }
    }

    /**
     * All inserts run as separate statements without a transaction; an exception partway leaves
     * the earlier rows in place.
     */
    public void insertChannels(Vector<LiveChannel> list, String table) {
        try {
            String tableName = sanitizeTableName(table);
            ensureTable(tableName);
            SQLiteDatabase db = getWritableDatabase();
            // Reused for every channel, and each put overwrites the same ten keys before the
            // insert.
            ContentValues values = new ContentValues();
            for (LiveChannel l : list) {
                values.put("channel_num", l.num);
                values.put("channel_name", l.name);
                values.put("channel_stream_id", l.streamId);
                values.put("channel_stream_icon", l.streamIcon);
                values.put("channel_cat_id", l.categoryId);
                values.put("channel_archive", l.tvArchive);
                values.put("channel_archive_duration", l.tvArchiveDuration);
                values.put("channel_cur_program", "");
                values.put("channel_cur_program_progress", "");
                values.put("channel_list_position", l.index);
                db.insert(tableName, null, values);
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stream id of the first row in the table, or "" if it is empty
    public String getFirstStreamId(String table) {

        // Starts as "" and keeps that value when the table has no rows. The query has no ORDER BY,
        // so the first row is whichever row SQLite returns first.
        String streamID = "";
        String tableName = sanitizeTableName(table);
        ensureTable(tableName);
        SQLiteDatabase mDb = getReadableDatabase();

        Cursor cursor = mDb.rawQuery(LogFormatter.concat("SELECT * FROM ", tableName), new String[]{});

        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    final int iStreamID = cursor.getColumnIndex("channel_stream_id");
                    streamID = cursor.getString(iStreamID);
                    // Stops after the first row, so the loop never reads a second one.
                    break;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        mDb.close();

        return streamID;
    }

    /**
     * queryNumEntries counts the rows. The database is closed before returning, so callers must
     * reopen it afterwards.
     */
    public final long countChannels(String table) {
        String tableName = sanitizeTableName(table);
        ensureTable(tableName);
        SQLiteDatabase db = getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, tableName);
        db.close();
        return count;
    }

    /**
     * Removes all rows but keeps the table; the AUTOINCREMENT counter in SQLite is not reset.
     */
    public void clearTable(String table) {
        try {
            String tableName = sanitizeTableName(table);
            ensureTable(tableName);
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("delete from " + tableName);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
