/*
 * Stores lists of category nodes in an SQLite database, where each caller-chosen table holds one
 * list. Every public operation first reduces the given table name with sanitizeTableName and then
 * calls ensureTable. ensureTable looks the name up in sqlite_master and calls createTable when the
 * name is missing, so tables appear on first use instead of in onCreate. Reads clear and refill
 * the shared catNames or categories vector and return that same instance, so a later read replaces
 * what an earlier caller is holding.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.CategoryNode;

import java.util.Vector;

public class CategoryDatabase2 extends SQLiteOpenHelper {

    /**
     * Used only by deleteDatabase; while it is null, deleteDatabase does nothing.
     */
    public Context context = null;
    /**
     * Result buffer of getCategoryNames, cleared and refilled on each call; callers receive this
     * field itself, not a copy.
     */
    public Vector<String> catNames = new Vector<String>();
    /**
     * Result buffer of getCategories, shared across calls in the same way as catNames.
     */
    public Vector<CategoryNode> categories = new Vector<CategoryNode>();

    public CategoryDatabase2(Context context) {
        // With version 1 and empty onCreate and onUpgrade, the helper never builds any schema
        // itself; every table comes from ensureTable.
        super(context, "LiveTvCatDB11", null, 1);
        this.context = context;
    }

    /**
     * Removes the whole database file, including every table created through this class; any
     * exception is printed and not rethrown.
     */
    public void deleteDatabase() {
        try {
            if (context != null) {
                context.deleteDatabase("LiveTvCatDB11");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Strips characters that are not allowed in the table name
    public final String sanitizeTableName(String name) {
        // Keeps ASCII letters, digits, $ and characters from U+0080 upward, and drops everything
        // else, including underscores. For example, "Live TV_1" becomes "LiveTV1", so two inputs
        // can map to the same table.
        return name.replaceAll("[^A-Za-z0-9$\\u0080-\\uFFFF]", "");
    }

    /**
     * Left empty because each table is created on demand by createTable.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Uses tableName as given, so callers pass an already reduced name. IF NOT EXISTS makes
     * repeated calls harmless. Every column except id is TEXT, so listposition is stored as text
     * and parsed back in getCategories. The database handle is left open here.
     */
    public void createTable(String tableName) {
        try {
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "(id INTEGER PRIMARY KEY AUTOINCREMENT " +
                    "NOT NULL, catid TEXT," +
                    "catname TEXT," +
                    "parentid TEXT," +
                    "listposition TEXT)";
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns rows in the order SELECT * yields them, with no ORDER BY. If any exception occurs,
     * such as a listposition that Integer.parseInt rejects, it is printed and the rows collected
     * so far are returned.
     */
    public Vector<CategoryNode> getCategories(String table) {
        try {
            String tableName = sanitizeTableName(table);
            ensureTable(tableName);
            SQLiteDatabase db = getReadableDatabase();
            // Cleared only after the database opens, so a failure before this point returns the
            // previous contents unchanged.
            categories.clear();
            String catid, catname,parentid,listposition;

            Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, new String[]{});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int index = cursor.getColumnIndex("catid");
                        catid = cursor.getString(index);

                        index = cursor.getColumnIndex("catname");
                        catname = cursor.getString(index);

                        index = cursor.getColumnIndex("parentid");
                        parentid = cursor.getString(index);

                        index = cursor.getColumnIndex("listposition");
                        listposition = cursor.getString(index);

                        // listposition comes back as text, so "3" is parsed to 3; a null or
                        // non-numeric value throws and ends the loop.
                        categories.add(new CategoryNode(catid, catname,parentid,Integer.parseInt(listposition)));

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Reads only the catname column. It returns the shared catNames vector, which is empty for a
     * new table.
     */
    public Vector<String> getCategoryNames(String table) {
        try {
            String tableName = sanitizeTableName(table);
            ensureTable(tableName);
            SQLiteDatabase db = getReadableDatabase();
            catNames.clear();
            String categoryName;

            Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, new String[]{});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int index = cursor.getColumnIndex("catname");
                        categoryName = cursor.getString(index);

                        catNames.add(categoryName);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return catNames;
    }

    /**
     * Performs no duplicate check, so inserting the same catid twice stores two rows; the id
     * column is assigned by AUTOINCREMENT.
     */
    public void insertCategory(CategoryNode c, String table) {
        try {
            String tableName = sanitizeTableName(table);
            ensureTable(tableName);
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("catid", c.categoryId);
            values.put("catname", c.categoryName);
            values.put("parentid", c.parentId);
            // position is stored in the TEXT listposition column, which getCategories later parses
            // as an integer.
            values.put("listposition", c.position);
            db.insert(tableName, null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects a name that has already been reduced; the lookup binds it as a parameter. Every
     * public method calls this before touching its table.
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
     * Inserts each node as a separate statement with no transaction, so an exception partway keeps
     * the rows already inserted. An empty list still creates the table.
     */
    public void insertCategories(Vector<CategoryNode> list, String table) {
        try {
            String tableName = sanitizeTableName(table);
            ensureTable(tableName);
            SQLiteDatabase db = getWritableDatabase();
            // One ContentValues is reused; every put overwrites the same four keys, so each insert
            // sees only the current node.
            ContentValues values = new ContentValues();
            for (CategoryNode c : list) {
                values.put("catid", c.categoryId);
                values.put("catname", c.categoryName);
                values.put("parentid", c.parentId);
                values.put("listposition", c.position);
                db.insert(tableName, null, values);
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row but keeps the table. With AUTOINCREMENT, SQLite does not reset the id
     * counter, so new rows continue from the old highest id.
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
