/*
 * Keeps plain lists of category names in three fixed tables, which onCreate creates when the
 * database file is first made. Callers name one of these tables, and tableIdentifier strips it
 * down before it is placed in the SQL. Because these methods do not create tables, a name other
 * than the three fails. They have no try/catch, so SQLite errors reach the caller.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

public class PlayerCategoryDatabase extends SQLiteOpenHelper {


    public PlayerCategoryDatabase(Context context) {
        super(context, "playercategories", null, 1);
    }

    /**
     * Unlike the other stores, this keeps underscores: "cat ptable!" becomes "catptable", and
     * "my_table" stays "my_table".
     */
    private static String tableIdentifier(String name) {
        return name.replaceAll("[^A-Za-z0-9_$\\u0080-\\uFFFF]", "");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String table1 = "CREATE TABLE IF NOT EXISTS " + "catptable" + "(id INTEGER PRIMARY KEY AUTOINCREMENT " +
                "NOT NULL, tvcategory TEXT)";
        String table2 = "CREATE TABLE IF NOT EXISTS " + "movieptable" + "(id INTEGER PRIMARY KEY AUTOINCREMENT " +
                "NOT NULL, tvcategory TEXT)";
        String table3 = "CREATE TABLE IF NOT EXISTS " + "seriesptable" + "(id INTEGER PRIMARY KEY AUTOINCREMENT " +
                "NOT NULL, tvcategory TEXT)";
        sqLiteDatabase.execSQL(table1);
        sqLiteDatabase.execSQL(table2);
        sqLiteDatabase.execSQL(table3);
    }

    /**
     * Drops all three tables and their rows, then rebuilds them empty. With version 1 in the
     * constructor, this runs only once that number is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS catptable");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS movieptable");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS seriesptable");
        onCreate(sqLiteDatabase);
    }

    /**
     * Builds a new vector on each call, so callers never share results. Rows come back in query
     * order without ORDER BY.
     */
    public Vector<String> getTvCategories(String tableName) {
        Vector<String> categories = new Vector<String>();
        SQLiteDatabase mDb = getReadableDatabase();
        String categoryName;
        categories.clear();
        final Cursor cursor = mDb.rawQuery("SELECT * FROM " + tableIdentifier(tableName), new String[]{});
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    final int iCatName = cursor.getColumnIndex("tvcategory");
                    categoryName = cursor.getString(iCatName);
                    categories.add(categoryName);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        mDb.close();
        return categories;
    }

    /**
     * Deletes every row whose tvcategory equals the given text exactly, so duplicates all go.
     */
    public void deleteCategory(String category, String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableIdentifier(table), "tvcategory = ?",
                new String[]{String.valueOf(category)});
        db.close();
    }

    /**
     * Performs no existence check, so inserting the same category twice stores it twice.
     */
    public void insertCategory(String category, String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("tvcategory", category);
        db.insert(tableIdentifier(table), null, values);
        db.close();
    }


    /**
     * Empties the named table but keeps it for later inserts.
     */
    public void clearTable(String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + tableIdentifier(table));
        db.close();
    }
}
