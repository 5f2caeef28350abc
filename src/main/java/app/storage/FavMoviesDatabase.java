/*
 * Stores favorite movies per playlist, with each playlist in its own table named after the
 * playlist string once the punctuation is stripped out. Tables are created lazily by ensureTable
 * before every read or write, which is why onCreate does nothing. addMovie maps Movie fields onto
 * columns and getMovies maps them back. containsMovie matches on the numeric id, while removeMovie
 * matches on the title. Each public method opens and closes the database on its own.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.ui.Movie;

import java.util.Vector;

public class FavMoviesDatabase extends SQLiteOpenHelper {
    public FavMoviesDatabase(Context context) {
        super(context, "favmoviesdb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    /**
     * Deletes every row in the playlist's table whose vodName equals the movie's title, so
     * duplicates and any other movie with the same title go too.
     */
    public void removeMovie(Movie movie, String playlist) {
        Log.d("FavMoviesDB", "deleteFavChannel: " + movie.numericId);

        String tableName = toTableName(playlist);
        // make sure the table exists before removing the movie from it
        ensureTable(tableName);

        SQLiteDatabase database = getWritableDatabase();
        database.delete(quoteIdentifier(tableName), "vodName = ?", new String[]{String.valueOf(movie.title)});
        database.close();
    }

    /**
     * Inserts without checking for an existing row, so adding the same movie twice stores two
     * rows.
     */
    public void addMovie(Movie movie, String playlist) {
        Log.d("FavMoviesDB", "insertCatData: " + movie.numericId);

        String tableName = toTableName(playlist);
        ensureTable(tableName);

        SQLiteDatabase database = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        // vodId is declared TEXT in ensureTable, so the numeric id is stored as text and later
        // read back with getInt.
        contentValues.put("vodId", movie.numericId);
        contentValues.put("vodName", movie.title);
        contentValues.put("chLogo", movie.posterUrl);
        contentValues.put("vodRating", movie.rating);
        contentValues.put("vodAge", movie.age);
        contentValues.put("vodGenre", movie.groupName);
        contentValues.put("vodYear", movie.year);
        contentValues.put("chDate", movie.added);
        contentValues.put("chDuration", movie.runtime);
        contentValues.put("vodDirector", movie.director);
        contentValues.put("vodActor", movie.actors);
        contentValues.put("vodDesc", movie.description);
        contentValues.put("vodStream", movie.command);
        contentValues.put("vodHasFiles", movie.hasFiles);

        database.insert(quoteIdentifier(tableName), null, contentValues);
        database.close();
    }

    /**
     * Reads every row and compares vodId in Java, stopping at the first match. An empty table
     * yields false.
     */
    public boolean containsMovie(int movieId, String playlist) {
        String tableName = toTableName(playlist);
        ensureTable(tableName);

        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + quoteIdentifier(tableName), new String[0]);
        boolean result = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(cursor.getColumnIndex("vodId")) == movieId) {
                        result = true;
                        break;
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        cursor.close();
        database.close();
        return result;
    }

    public final String toTableName(String playlist) {
        return playlist.replaceAll("[-,.:/+_]", "");
    }

    /**
     * Double-quotes the name and doubles any inner double quote so it can be concatenated as an
     * identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Builds one Movie per row in SQLite's row order. Each Movie is flagged fromDatabase.
     */
    public Vector<Movie> getMovies(String playlist) {
        String tableName = toTableName(playlist);
        ensureTable(tableName);

        Vector<Movie> favorites = new Vector<Movie>();
        SQLiteDatabase database = this.getReadableDatabase();
        favorites.clear();
        Cursor cursor = database.rawQuery("SELECT * FROM " + quoteIdentifier(tableName), new String[0]);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Movie movie = new Movie();
                    movie.numericId = cursor.getInt(cursor.getColumnIndex("vodId"));
                    movie.title = cursor.getString(cursor.getColumnIndex("vodName"));
                    movie.posterUrl = cursor.getString(cursor.getColumnIndex("chLogo"));
                    movie.rating = cursor.getString(cursor.getColumnIndex("vodRating"));
                    movie.age = cursor.getString(cursor.getColumnIndex("vodAge"));
                    movie.groupName = cursor.getString(cursor.getColumnIndex("vodGenre"));
                    movie.year = cursor.getString(cursor.getColumnIndex("vodYear"));
                    movie.added = cursor.getString(cursor.getColumnIndex("chDate"));
                    movie.runtime = cursor.getString(cursor.getColumnIndex("chDuration"));
                    movie.director = cursor.getString(cursor.getColumnIndex("vodDirector"));
                    movie.actors = cursor.getString(cursor.getColumnIndex("vodActor"));
                    movie.description = cursor.getString(cursor.getColumnIndex("vodDesc"));
                    movie.command = cursor.getString(cursor.getColumnIndex("vodStream"));
                    // vodHasFiles is stored in a TEXT column and converted back to an int here.
                    movie.hasFiles = cursor.getInt(cursor.getColumnIndex("vodHasFiles"));
                    movie.fromDatabase = true;

                    favorites.add(movie);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        cursor.close();
        database.close();
        return favorites;
    }

    /**
     * Checks sqlite_master for the exact unquoted name and creates the table only if it is absent.
     * IF NOT EXISTS also covers a table created between the check and the create.
     */
    public final void ensureTable(String tableName) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        boolean tableExists = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                tableExists = true;
            }
            cursor.close();
        }

        if (!tableExists) {
            //table is not exists, create the new table
            SQLiteDatabase writableDatabase = getWritableDatabase();
            // Every column except the autoincrement id is TEXT, including the ones that hold
            // numbers.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(quoteIdentifier(tableName)).append("(");
            stringBuilder.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
            stringBuilder.append("vodId").append(" TEXT, ");
            stringBuilder.append("vodName").append(" TEXT, ");
            stringBuilder.append("chLogo").append(" TEXT, ");
            stringBuilder.append("vodRating").append(" TEXT,");
            stringBuilder.append("vodAge").append(" TEXT, ");
            stringBuilder.append("vodGenre").append(" TEXT,");
            stringBuilder.append("vodYear").append(" TEXT,");
            stringBuilder.append("chDate").append(" TEXT,");
            stringBuilder.append("chDuration").append(" TEXT, ");
            stringBuilder.append("vodDirector").append(" TEXT,");
            stringBuilder.append("vodActor").append(" TEXT,");
            stringBuilder.append("vodDesc").append(" TEXT,");
            stringBuilder.append("vodStream").append(" TEXT,");
            stringBuilder.append("vodHasFiles").append(" TEXT)");
            writableDatabase.execSQL(stringBuilder.toString());
            writableDatabase.close();
        }
    }
}
