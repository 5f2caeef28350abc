/*
 * Remembers a season and episode per series name in a file opened directly with SQLiteDatabase.
 * openDatabase opens the file lazily, keeps the handle for reuse and creates the table when the
 * file is new. Callers check hasSeries, then insertEpisode or updateEpisode.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class SeriesEpisodeDatabase {

    public SQLiteDatabase database = null;
    public Context context = null;

    public SeriesEpisodeDatabase(Context context) {
        this.context = context;
    }

    /**
     * Values are bound as parameters, and nothing stops a second row for the same series.
     */
    public void insertEpisode(String seriesName, String seasonName, String episodeNumber) {
        try {
            if (this.openDatabase()) {
                String query = "INSERT INTO seriesseasonepisodeinfo (SERIES_NAME,SEASON_NAME,EPISODE_NAME) " + "VALUES(?,?,?)";
                database.execSQL(query, new Object[]{seriesName, seasonName, episodeNumber});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every SERIES_NAME in Java using a case-sensitive equals and stops at the first match.
     * It returns false when the database cannot be opened.
     */
    public boolean hasSeries(String seriesName) {

        if (this.openDatabase()) {

            String squery = "SELECT SERIES_NAME FROM " + "seriesseasonepisodeinfo";
            Cursor cr = database.rawQuery(squery, null);
            boolean isAvailable = false;

            while (cr.moveToNext()) {

                String name = cr.getString(cr.getColumnIndex("SERIES_NAME"));
                if (name.equals(seriesName)) {
                    isAvailable = true;
                    break;
                }
            }
            cr.close();
            return isAvailable;
        }
        return false;
    }

    /**
     * Overwrites the season and episode on every row with that series name, and adds no row when
     * none exists. Quotes are doubled so the literals stay valid.
     */
    public void updateEpisode(String seriesName, String seasonName, String episodeName) {
        try {
            if (this.openDatabase()) {

                seriesName = seriesName.replaceAll("'", "''");
                seasonName = seasonName.replaceAll("'", "''");
                episodeName = episodeName.replaceAll("'", "''");

                String query = "UPDATE seriesseasonepisodeinfo SET SEASON_NAME='" + seasonName + "'," + " EPISODE_NAME='" + episodeName + "'" + " WHERE SERIES_NAME='" + seriesName + "'";
                database.execSQL(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the database file, creating the table when the file is new
    public final boolean openDatabase() {

        // Reopens only when there is no handle or it has been closed; otherwise the existing one
        // is reused.
        if ((database == null) || (!(this.database.isOpen()))) {

            File s = new File(context.getFilesDir(), "bsmartm3uplayertvseries1" + ".sqlite");
            boolean isExists = s.exists();
            SQLiteDatabase database1 = SQLiteDatabase.openOrCreateDatabase(s, null);
            this.database = database1;
            if (!isExists) {
                database.execSQL("CREATE TABLE IF NOT EXISTS seriesseasonepisodeinfo (" + "pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL," + "SERIES_NAME        \tTEXT, " + "SEASON_NAME        \tTEXT, " + "EPISODE_NAME        \tTEXT)");
            }
        }

        if ((database == null) || (!(database.isOpen()))) {
            return false;
        }
        return true;
    }
}
