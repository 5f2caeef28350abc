/*
 * Stores names with a time text in a single SQLite table in the app's files directory. Every
 * public method first calls openDatabase, which opens the file on demand and creates the recent
 * table when the file did not exist before. Each method then runs a parameterised statement. The
 * handle is kept in a field and reused while it stays open.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.Vector;

public class RecentDb {

    public Context context;

    public SQLiteDatabase database = null;

    public RecentDb(Context context) {
        this.context = context;
    }

    /**
     * Returns the stored TIME of the first matching row. It returns "60000" when the database
     * cannot be opened or any step throws. With no matching row, reading column 0 throws and the
     * default is returned.
     */
    public String getTimeFor(String name) {
        String time = "60000";

        try {

            if (this.openDatabase()) {
                String query = "SELECT TIME FROM recent WHERE NAME=?";
                Cursor cursor = this.database.rawQuery(query, new String[]{name});

                if (cursor != null) {
                    cursor.moveToFirst();

                    time = cursor.getString(0);
                    cursor.close();
                    return time;
                }
            }
        } catch (Exception e) {e.printStackTrace();}

        return time;
    }

    public Vector<String> getRecentNames() {
        Vector<String> nameVector = new Vector<String>();
        // Unlike the other read and write methods, failures here are not caught and reach the
        // caller.
        if (this.openDatabase()) {
            String query = "SELECT NAME FROM recent";
            Cursor cursor = this.database.rawQuery(query, null);

            while (cursor.moveToNext()) {
                String val = cursor.getString(cursor.getColumnIndex("NAME"));
                nameVector.add(val);

                Log.d("PlayerDB", "checkExist: "+val);
            }
            cursor.close();
        }
        return nameVector;
    }
	
	
    /**
     * Inserts without checking for an existing NAME, so repeated calls create duplicate rows and
     * getTimeFor reads the first of them.
     */
    public void insertRecent(String name, String time) {
        try {
            if (this.openDatabase()) {
                this.database.execSQL("INSERT INTO recent (NAME,TIME) VALUES(?,?)",
                        new Object[]{name, time});
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void deleteRecent(String name) {
        if (this.openDatabase()) {
            this.database.execSQL("DELETE FROM recent WHERE NAME=?", new Object[]{name});
        }
    }

    /**
     * Updates every row with this name; nothing is created when no row matches.
     */
    public void updateTime(String name, String time) {
        try {

            if (this.openDatabase()) {
                this.database.execSQL("UPDATE recent SET TIME=? WHERE NAME=?", new Object[]{time, name});
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public final boolean openDatabase() {
        if (this.database == null || !this.database.isOpen()) {
            File databaseFile =  new File(this.context.getFilesDir(), "bplayersmart11.sqlite");
            // Checked before opening, because openOrCreateDatabase creates the file and the check
            // would then always be true.
            boolean databaseExists = databaseFile.exists();
            this.database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);

            // The table is created only when the file is new.
            if (!databaseExists) {
                String initQuery = "CREATE TABLE recent (" +
                        "pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL," +
                        "NAME        \tTEXT, " +
                        "TIME        \tTEXT" +
                        ")";
                this.database.execSQL(initQuery);
            }
        }

        return (this.database != null && this.database.isOpen());
    }
}
