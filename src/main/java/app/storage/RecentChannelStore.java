/*
 * Persists the single last-played channel, as a category id, category name and channel name in row
 * pk_id 1 of a SQLite file in the app's files directory. openDatabase opens that file lazily and
 * keeps the connection in a field for reuse. Each getter returns null when the row is missing or
 * any exception occurs. saveRecentChannel inserts row 1 the first time and updates it afterwards,
 * building the SQL by concatenation with single quotes doubled.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class RecentChannelStore {
    /**
     * Stays null until the first openDatabase call. It is reopened whenever it is found closed.
     */
    public SQLiteDatabase database = null;
    public Context context;

    public RecentChannelStore(Context context) {
        this.context = context;
    }

    public String getCategoryId() {
        String categoryId = null;

        try {
            if (openDatabase()) {
                Cursor cursor = this.database.rawQuery("SELECT * FROM main.recentChannel WHERE pk_id=1", null);

                // On a fresh cursor moveToNext moves to the first row, so this is false when row 1
                // does not exist.
                if (cursor.moveToNext()) {
                    categoryId = cursor.getString(cursor.getColumnIndex("CATID"));
                }

                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return categoryId;
    }

    public void saveRecentChannel(String categoryId, String categoryName, String channelName) {
        try {
            if (openDatabase()) {
                String str;

                // A null CATID is taken to mean no row has been saved yet.
                if (this.getCategoryId() == null) {
                    // Doubling quotes keeps O'Neil intact as 'O''Neil' inside the literal. A null
                    // argument throws here and is caught below, so nothing is saved.
                    str = categoryId.replaceAll("'", "''");
                    categoryName = categoryName.replaceAll("'", "''");
                    channelName = channelName.replaceAll("'", "''");

                    this.database.execSQL("INSERT INTO recentChannel (" + "pk_id, CATID, CATNAME, CHNAME) VALUES(" + 1 + ", " + ("'" + str + "'") + "," + ("'" + categoryName + "'") + "," + ("'" + channelName + "'") + ")");
                } else {
                    str = categoryId.replaceAll("'", "''");
                    categoryName = categoryName.replaceAll("'", "''");
                    channelName = channelName.replaceAll("'", "''");

                    // Overwrites all three columns of row 1 in place.
                    this.database.execSQL("UPDATE " + "recentChannel" + " SET " + "CATID" + "='" + str + "', " + "CATNAME" + "='" + categoryName + "', " + "CHNAME" + "='" + channelName + "'" + " WHERE pk_id=" + 1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same query as getCategoryId, reading CATNAME. Null if the row is absent or on error.
     */
    public String getCategoryName() {
        String categoryName = null;

        try {
            if (openDatabase()) {
                Cursor cursor = this.database.rawQuery("SELECT * FROM main.recentChannel WHERE pk_id=1", null);

                if (cursor.moveToNext()) {
                    categoryName = cursor.getString(cursor.getColumnIndex("CATNAME"));
                }

                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return categoryName;
    }

    /**
     * Same query, reading CHNAME.
     */
    public String getChannelName() {
        String channelName = null;

        try {
            if (openDatabase()) {
                Cursor cursor = this.database.rawQuery("SELECT * FROM main.recentChannel WHERE pk_id=1", null);

                if (cursor.moveToNext()) {
                    channelName = cursor.getString(cursor.getColumnIndex("CHNAME"));
                }

                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return channelName;
    }

    /**
     * Reuses an open connection. Otherwise it opens or creates the file and creates the table only
     * if the file did not exist before opening.
     */
    public final boolean openDatabase() {
        if (this.database == null || !this.database.isOpen()) {
            // здесь хранится последний канал
            File dbFile = new File(this.context.getFilesDir(), "m3uLastPlayerChannelDBFile.sqlite");
            boolean databaseExists = dbFile.exists();
            this.database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);

            if (!databaseExists) {
                this.database.execSQL("CREATE TABLE IF NOT EXISTS recentChannel (pk_id INTEGER  PRIMARY KEY  AUTOINCREMENT  NOT NULL,CATID        \tTEXT, CATNAME        \tTEXT, CHNAME        \tTEXT)");
            }

            // Reports whether the newly opened connection is usable. The callers skip their query
            // when this is false.
            return (this.database != null && this.database.isOpen());
        }

        return true;
    }
}
