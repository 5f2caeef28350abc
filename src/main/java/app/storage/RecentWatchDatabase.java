/*
 * Records watch progress, meaning a name with a current time and a total time, in a file opened
 * directly with SQLiteDatabase rather than through a helper. Every method first calls
 * openDatabase, which opens the file lazily and keeps the handle in database for later calls. The
 * recent table is created when the file does not yet exist. Lookups use the NAME column.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Vector;

public class RecentWatchDatabase {

    public SQLiteDatabase database = null;
    public Context context = null;

    public RecentWatchDatabase(Context context) {
        this.context = context;
    }

    /**
     * Returns "60000" when no row matches or the database cannot be opened. If several rows share
     * the name, the TIME of the first returned row is used.
     */
    public String getTime(String episodeName) {
        String time = "60000";

        Cursor cur = null;

        try {
            if (this.openDatabase()) {
                // Doubling single quotes keeps the literal valid, so "Bob's" is written into the
                // query as 'Bob''s'.
                episodeName = episodeName.replaceAll("'", "''");
                String query = "SELECT TIME FROM recent WHERE NAME='" + episodeName + "'";
                cur = database.rawQuery(query, null);
                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();
                    time = cur.getString(0);
                    cur.close();
                    // Returning here still runs the finally block, which closes the cursor a
                    // second time.
                    return time;
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return time;
    }

    /**
     * Returns every stored name, including repeats, in query order.
     */
    public Vector<String> getNames() {
        Vector<String> names = new Vector<String>();
        if (this.openDatabase()) {
            String squery = "SELECT NAME FROM " + "recent";
            Cursor cr = database.rawQuery(squery, null);
            while (cr.moveToNext()) {
                names.add(cr.getString(cr.getColumnIndex("NAME")));
            }
            cr.close();
        }
        return names;
    }

    /**
     * Updates every row with that name. When no row matches, nothing is written, so a row must
     * first be added with insertRecent.
     */
    public void updateTime(String episodeName, String time) {
        try {
            if (this.openDatabase()) {

                String query = "UPDATE recent SET TIME=? WHERE NAME=?";
                database.execSQL(query, new Object[]{time, episodeName});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not check for an existing name, so a second insert for the same name leaves two rows.
     */
    public void insertRecent(String episodeName, String time, String totalTime) {
        try {
            if (this.openDatabase()) {
                String query = "INSERT INTO recent (NAME,TIME,TOTALTIME) VALUES(?,?,?)";
                database.execSQL(query, new Object[]{episodeName, time, totalTime});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row with that name. Unlike the other writers, this has no try/catch.
     */
    public void deleteRecent(String episodeName) {
        if (this.openDatabase()) {
            episodeName = episodeName.replaceAll("'", "''");
            String query = "DELETE FROM recent WHERE NAME='" + episodeName + "'";
            database.execSQL(query);
        }
    }

    // Opens the database file, creating the table when the file is new
    public final boolean openDatabase() {

        // A handle that is still open is reused; the file is reopened only after it is closed or
        // on first use.
        if ((database == null) || (!(database.isOpen()))) {

            File s = new File(context.getFilesDir(), "bsmartplayer110" + ".sqlite");

            // The check runs before openOrCreateDatabase, because that call creates the file.
            boolean isExists = s.exists();
            SQLiteDatabase database1 = SQLiteDatabase.openOrCreateDatabase(s, null);
            this.database = database1;

            if (!isExists) {
                database.execSQL("CREATE TABLE IF NOT EXISTS recent (" + "pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL," + "NAME        \tTEXT, " + "TIME        \tTEXT, " + "TOTALTIME        \tTEXT)");
            }
        }

        if ((database == null) || (!(database.isOpen()))) {
            return false;
        }
        return true;
    }
}
