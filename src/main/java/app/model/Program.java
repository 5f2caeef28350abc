/*
 * Builds guide programmes from JSON whose title and description are Base64-encoded UTF-8, and
 * converts their start and end timestamps between zones. parseProgramZoned uses java.time, fills
 * times only on API 26 and later, and returns null when the shifted start does not fall on the
 * requested day. parseProgram converts with SimpleDateFormat from AppConfig2.timeZone to the
 * device zone. convertTime performs the zone shift and the day check for the start time.
 */
package app.model;

import android.os.Build;
import android.util.Base64;

import app.ui.AppConfig2;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class Program implements Serializable{
    
    public String title;
    
    public String startTime;
    public String endTime;
    
    public String description;

    /**
     * Its zone is left at the device default, so it reads timestamps as device-local clock values.
     * It is shared by every call, so calls must not overlap across threads.
     */
    public static SimpleDateFormat timestampParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * parseProgram resets this shared formatter's zone on each call.
     */
    public static SimpleDateFormat timestampFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Returns null when the start falls outside date. Below API 26, convertTime yields "", so the
     * result is null there too.
     */
    public static Program parseProgramZoned(JSONObject jsonObject, ZoneId timeZone, ZoneId shiftedTZ, Calendar calendar, DateTimeFormatter sdf, String date, DateTimeFormatter sdf2) {
        Program program = new Program();
        try {
            
            byte[] titleDecoded = Base64.decode(jsonObject.getString("title"), Base64.DEFAULT);
            program.title = new String(titleDecoded, "UTF-8");           
            // Double quotes in the title are replaced by spaces.
            program.title = program.title.replace("\"", " ");

            byte[] dscDecoded = Base64.decode(jsonObject.getString("description"), Base64.DEFAULT);
            program.description = new String(dscDecoded, "UTF-8");

            program.startTime = convertTime(jsonObject.getString("start"), timeZone, shiftedTZ, calendar, sdf, date, sdf2);
            if (program.startTime.isEmpty())
                return null;

        String endTime = jsonObject.getString("end");
            try {

                // The end time gets the same shift as the start but has no day check, so a
                // programme that starts on date can end on the next day.
                String result = "";
                if (Build.VERSION.SDK_INT >= 26) {
                    Date input = timestampParser.parse(endTime);
                    calendar.setTime(input);
                    int month = calendar.get(Calendar.MONTH);

                    // The parsed instant is turned back into the same wall-clock reading in the
                    // device zone, and that reading is then labelled as timeZone. For example,
                    // 20:00 stays 20:00 but now means 20:00 in timeZone. withZoneSameInstant then
                    // moves it into shiftedTZ.
                    ZonedDateTime tmzd = LocalDateTime.ofInstant(calendar.toInstant(), ZoneId.systemDefault()).atZone(timeZone);
                    ZonedDateTime tmzd2 = tmzd.withZoneSameInstant(shiftedTZ);
                    result = sdf.format(tmzd2);
                    program.endTime = result;
                } else {
                    program.endTime = "";
                }

            } catch(Exception e) {
                // A bad end time leaves endTime empty but keeps the programme.
                program.endTime = "";
                e.printStackTrace();
            }
            
            
        } catch(Exception e) {
            // Other failures, such as a missing key, are printed, and a partly filled programme is
            // returned rather than null.
            e.printStackTrace();
        }
        
        
        return program;
    }
    
    /**
     * The caller's sdf is switched to the device zone and used for output. Input timestamps are
     * read as times in AppConfig2.timeZone.
     */
    public static Program parseProgram(JSONObject jsonObject, SimpleDateFormat sdf) {
        Program program = new Program();
        try {
           
            byte[] titleDecoded = Base64.decode(jsonObject.getString("title"), Base64.DEFAULT);
            program.title = new String(titleDecoded, "UTF-8"); 
            program.title = program.title.replace("\"", " "); 
            
            byte[] dscDecoded = Base64.decode(jsonObject.getString("description"), Base64.DEFAULT);
            program.description = new String(dscDecoded, "UTF-8");
            
            timestampFormatter.setTimeZone(TimeZone.getTimeZone(AppConfig2.timeZone));

            sdf.setTimeZone(TimeZone.getDefault());


            program.startTime = sdf.format(timestampFormatter.parse(jsonObject.getString("start")));
            // A start that fails to parse throws instead of giving an empty string. The catch
            // handles it, and the programme is returned with null times.
            if (program.startTime.isEmpty())
                return null;


            program.endTime = sdf.format(timestampFormatter.parse(jsonObject.getString("end")));
            
        } catch(Exception e) {
            e.printStackTrace();
        }
        return program;
    }


    /**
     * Returns the shifted time formatted with sdf only when sdf2 renders it as exactly date. For
     * example, a start that shifts past midnight into the next day gives "". It also returns ""
     * below API 26 or when parsing fails.
     */
    public static String convertTime(String time, ZoneId timeZone, ZoneId shiftedTZ, Calendar calendar, DateTimeFormatter sdf, String date, DateTimeFormatter sdf2) {
        String resultTime = "";
        Date input = null;
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                input = timestampParser.parse(time);

                calendar.setTime(input);
                int month = calendar.get(Calendar.MONTH);

                ZonedDateTime tmzd = LocalDateTime.ofInstant(calendar.toInstant(), ZoneId.systemDefault()).atZone(timeZone);
                ZonedDateTime tmzd2 = tmzd.withZoneSameInstant(shiftedTZ);
                if (sdf2.format(tmzd2).equals(date))
                    resultTime = sdf.format(tmzd2);
                else
                    return "";

            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return resultTime;
    }

}
