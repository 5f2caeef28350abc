/*
 * Stores a season and episode name per series in one table of a separate SQLite file, using the
 * same lazy openDatabase pattern. addEpisode inserts rows, hasSeries checks whether a series name
 * is present, and updateEpisode rewrites the season and episode of every row for that series.
 * Insert and update print any exception and swallow it.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class SeriesInfoDb {

    public SQLiteDatabase database = null;
    public Context context;
    public SeriesInfoDb(Context context){
        this.context = context;
    }

    public void addEpisode(String channel, String season, String episode) {
        try {
            if (openDatabase()) {
                channel = channel.replaceAll("'", "''");
                // A null season or episode is concatenated as the text null, so it is stored as
                // that four-letter string rather than as SQL NULL.
                if (season != null) season = season.replaceAll("'", "''");
                if (episode != null) episode = episode.replaceAll("'", "''");
                // SERIES_NAME has no UNIQUE constraint, so repeated calls add duplicate rows for
                // one series.
                database.execSQL("INSERT INTO seriesseasonepisodeinfo (SERIES_NAME" +
                        ",SEASON_NAME" +
                        ",EPISODE_NAME" +
                        ") VALUES('" + channel + "'" +
                        ",'" + season + "'" +
                        ",'" + episode + "'" +
                        ")");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final boolean openDatabase() {
        if (database!=null && database.isOpen()) return true;

        File database_db_file = new File(context.getFilesDir(), "bsmartplayertvseries.sqlite");
        boolean database_db_file_exists = database_db_file.exists();
        database = SQLiteDatabase.openOrCreateDatabase(database_db_file, null);
        if (!database_db_file_exists) {
            database.execSQL("CREATE TABLE IF NOT EXISTS seriesseasonepisodeinfo (" +
                    "pk_id INTEGER PRIMARY KEY" +
                    "  AUTOINCREMENT" +
                    "  NOT NULL" +
                    ",SERIES_NAME        \tTEXT" +
                    ", SEASON_NAME        \tTEXT" +
                    ", EPISODE_NAME        \tTEXT" +

                    ")");
        }
        return database!=null && database.isOpen();
    }


    /**
     * Reads every SERIES_NAME and compares it in Java with case-sensitive equals. SQLite unescaped
     * the doubled quotes on insert, so a raw name such as Kid's TV matches.
     */
    public boolean hasSeries(String seriesName) {
        boolean hasSeries = false;
        if (openDatabase()) {
            Cursor c = database.rawQuery("SELECT SERIES_NAME FROM seriesseasonepisodeinfo", null);

            while (c.moveToNext()) {
                String tmp = c.getString(c.getColumnIndex("SERIES_NAME"));
                if(tmp.equals(seriesName)){
                    hasSeries = true;
                    break;
                }
            }
            c.close();
        }
        return hasSeries;
    }

    /**
     * Unlike addEpisode, a null argument throws at replaceAll and is caught, so no row changes.
     */
    public void updateEpisode(String ch, String se, String ep) {
        try {
            if (openDatabase()) {
                ch = ch.replaceAll("'", "''");
                se = se.replaceAll("'", "''");
                ep = ep.replaceAll("'", "''");
                database.execSQL("UPDATE seriesseasonepisodeinfo SET " +
                        "SEASON_NAME='"+se+"'"+
                        ", EPISODE_NAME='"+ep+"'"+
                        " WHERE " +
                        "SERIES_NAME='" + ch + "'"
                        );

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
