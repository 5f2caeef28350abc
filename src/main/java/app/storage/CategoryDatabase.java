/*
 * SQLite helper for the "categories" database, which has three tables of identical shape that each
 * hold one category name per row. getCategories returns every tvcategory value from whichever
 * table is named, and opens and closes the connection itself.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

public class CategoryDatabase extends SQLiteOpenHelper {
    public CategoryDatabase(Context context) {
        super(context, "categories", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS cattable(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, tvcategory TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS movietable(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, tvcategory TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS seriestable(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, tvcategory TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // An upgrade discards all stored categories and recreates the tables empty.
        database.execSQL("DROP TABLE IF EXISTS cattable");
        database.execSQL("DROP TABLE IF EXISTS movietable");
        database.execSQL("DROP TABLE IF EXISTS seriestable");
        onCreate(database);
    }

    public Vector<String> getCategories(String tableName) {
        Vector<String> categories = new Vector<String>();
        SQLiteDatabase database = this.getReadableDatabase();
        categories.clear();
        // A table name cannot be a bound parameter, so it is quoted as an identifier and
        // concatenated. The rows come back in whatever order SQLite returns them.
        Cursor cursor = database.rawQuery("SELECT * FROM " + quoteIdentifier(tableName), new String[0]);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    categories.add(cursor.getString(cursor.getColumnIndex("tvcategory")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        cursor.close();
        // The connection is closed after each read, and the next call reopens it.
        database.close();
        return categories;
    }

    /**
     * Wraps the name in double quotes and doubles any embedded double quote, so a"b becomes
     * "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
