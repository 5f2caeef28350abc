/*
 * Builds one programme-guide event from JSON. The title arrives Base64-encoded UTF-8. Start and
 * end times are converted from the zone named by AppConfig2.timeZone into the device's default
 * zone. When an event has an archive, its start day, written in a long form, is added to a static
 * list that holds each day once.
 */
package app.model;

import android.util.Base64;

import app.ui.AppConfig2;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONObject;

public class EpgEvent implements Serializable{
    
    public String title;    
    public String startTime;
    public String endTime;
    public String hasArchive;
    /**
     * The formatters are static, and fromJson resets their zones on every call. Calls must not
     * overlap across threads, because SimpleDateFormat instances are not thread-safe.
     */
    public static String datePattern = "yyyy-MM-dd HH:mm:ss";
    public static SimpleDateFormat outputFormat = new SimpleDateFormat(datePattern);
    public static SimpleDateFormat inputFormat = new SimpleDateFormat(datePattern);
    /**
     * fromJson only appends to this list, and each day text appears at most once.
     */
    public static Vector<String> archiveDays = new Vector<String>();
    public static EpgEvent fromJson(JSONObject jsonObject) {
        EpgEvent epgEvent = new EpgEvent();
        try {
            String id = jsonObject.getString("id");
            byte[] titleDecoded = Base64.decode(jsonObject.getString("title"), Base64.DEFAULT);
            epgEvent.title = new String(titleDecoded, "UTF-8");

            byte[] dscDecoded = Base64.decode(jsonObject.getString("description"), Base64.DEFAULT);
            String desc = new String(dscDecoded, "UTF-8");
            epgEvent.hasArchive = jsonObject.getString("has_archive");
            inputFormat.setTimeZone(TimeZone.getTimeZone(AppConfig2.timeZone));
            outputFormat.setTimeZone(TimeZone.getDefault());
            Date start = inputFormat.parse(jsonObject.getString("start"));
            epgEvent.startTime = outputFormat.format(start);

            Date end = inputFormat.parse(jsonObject.getString("end"));
            epgEvent.endTime = outputFormat.format(end);
            if (epgEvent.hasArchive.equals("1")){
                // The part of the converted start before the first space is the yyyy-MM-dd date.
                // It is parsed again and written as day, full month name and year, with the month
                // name in the default locale.
                String s[] = epgEvent.startTime.split(" ");
                String date = s[0];//date without time
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date tmpDa = sdf.parse(date);
                sdf = new SimpleDateFormat("dd MMMM yyyy");
                String reqdatesrt = sdf.format(tmpDa);
                s[0] = reqdatesrt;
                date = reqdatesrt;
                //only date
               if (!archiveDays.contains(date))
                   archiveDays.add(date);
            }
            
        } catch(Exception e) {
            // Any failure, such as a missing key or an unparsable time, is only printed, and the
            // returned event may have null fields.
            e.printStackTrace();
        }
        return epgEvent;
    }
}
