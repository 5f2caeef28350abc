/*
 * Keeps three lists of channel strings (plain, series and VOD favourites) in separate tables of
 * one SQLite file in the app's files directory. Every public method first calls openDatabase,
 * which opens the file lazily and keeps the handle in the shared database field for later calls.
 * Reads return each stored channel of a table in a Vector, or an empty Vector when the database
 * cannot be opened. Writes build their SQL by string concatenation after doubling single quotes.
 * The same file also gets a server-name table at creation.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Vector;

public class FavouritesDb {

    /**
     * Null until the first openDatabase call, then reused for as long as it reports isOpen.
     */
    public SQLiteDatabase database = null;
    public Context context;
    public FavouritesDb(Context context){
        this.context = context;
    }

    public Vector<String> getFavourites() {

        Vector<String> favouritesList = new Vector<String>();
        if (openDatabase()) {
            // There is no ORDER BY, so the Vector follows whatever row order SQLite returns.
            Cursor c = database.rawQuery("SELECT channel FROM main.favourite", null);
            while (c.moveToNext())
                favouritesList.add(c.getString(c.getColumnIndex("channel")));
            c.close();
        }
        return favouritesList;

    }
    public void addFavourite(String channel) {
        if (openDatabase()) {
            // Doubling each quote keeps the value inside the SQL string literal: Kid's TV becomes
            // Kid''s TV, which SQLite stores back as Kid's TV.
            channel = channel.replaceAll("'", "''");
            // channel is UNIQUE, so adding a channel that is already present makes execSQL throw a
            // constraint exception, and it is not caught here.
            database.execSQL("INSERT INTO main.favourite (channel) VALUES('"+channel+"')");
        }
    }
    public Vector<String> getSeriesFavourites() {

        Vector<String> favouritesList = new Vector<String>();
        if (openDatabase()) {
            Cursor c = database.rawQuery("SELECT channel FROM main.seriesfavourite", null);
            while (c.moveToNext())
                favouritesList.add(c.getString(c.getColumnIndex("channel")));
            c.close();
        }
        return favouritesList;

    }
    public void addSeriesFavourite(String channel) {
        if (openDatabase()) {
            channel = channel.replaceAll("'", "''");
            database.execSQL("INSERT INTO main.seriesfavourite (channel) VALUES('"+channel+"')");
        }
    }
    public Vector<String> getVodFavourites() {

        Vector<String> favouritesList = new Vector<String>();
        if (openDatabase()) {
            Cursor c = database.rawQuery("SELECT channel FROM main.vodfavourite", null);
            while (c.moveToNext())
                favouritesList.add(c.getString(c.getColumnIndex("channel")));
            c.close();
        }
        return favouritesList;

    }
    public void addVodFavourite(String channel) {
        if (openDatabase()) {
            channel = channel.replaceAll("'", "''");
            database.execSQL("INSERT INTO main.vodfavourite (channel) VALUES('"+channel+"')");
        }
    }

    public void removeFavourite(String channel) {
        if (openDatabase()) {
            channel = channel.replaceAll("'", "''");
            // Deletes at most one row because channel is UNIQUE; a channel that is not stored
            // leaves the table unchanged.
            database.execSQL("DELETE FROM main.favourite WHERE channel='"+channel+"'");
        }
    }

    /**
     * Returns true at once while the handle is open. Otherwise it opens or creates the file and
     * creates the four tables only when the file did not exist beforehand, so an existing file is
     * used with whatever tables it already has.
     */
    public final boolean openDatabase() {
        if (database!=null && database.isOpen()) return true;

        File database_db_file = new File(context.getFilesDir(), "sols222.sqlite");
        // Checked before opening, because openOrCreateDatabase creates the file and the test would
        // be true afterwards.
        boolean database_db_file_exists = database_db_file.exists();
        database = SQLiteDatabase.openOrCreateDatabase(database_db_file, null);
        if (!database_db_file_exists) {
            database.execSQL("CREATE TABLE IF NOT EXISTS main.favourite (" +
                    "pk_id INTEGER PRIMARY KEY" +
                    "  AUTOINCREMENT" +
                    "  NOT NULL" +
                    " ," +
                    " channel VARCHAR(500) NOT NULL" +
                    "  UNIQUE" +
                    " )");
            database.execSQL("CREATE TABLE IF NOT EXISTS main.loadedserversname (" +
                    "pk_id INTEGER PRIMARY KEY" +
                    "  AUTOINCREMENT" +
                    "  NOT NULL" +
                    " ," +
                    " server VARCHAR(500) NOT NULL" +
                    "  UNIQUE" +
                    " )");
            database.execSQL("CREATE TABLE IF NOT EXISTS main.vodfavourite (" +
                    "pk_id INTEGER PRIMARY KEY" +
                    "  AUTOINCREMENT" +
                    "  NOT NULL" +
                    " ," +
                    " channel VARCHAR(500) NOT NULL" +
                    "  UNIQUE" +
                    " )");
            database.execSQL("CREATE TABLE IF NOT EXISTS main.seriesfavourite (" +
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

    public void removeSeriesFavourite(String channel) {
        if (openDatabase()) {
            channel = channel.replaceAll("'", "''");
            database.execSQL("DELETE FROM main.seriesfavourite WHERE channel='"+channel+"'");
        }
    }

    public void removeVodFavourite(String channel) {
        if (openDatabase()) {
            channel = channel.replaceAll("'", "''");
            database.execSQL("DELETE FROM main.vodfavourite WHERE channel='"+channel+"'");
        }
    }
}
