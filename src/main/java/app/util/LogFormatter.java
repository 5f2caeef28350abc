package app.util;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class LogFormatter {

    public static StringBuilder builder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder describe(Display display, DisplayMetrics metrics, String text) {
        display.getMetrics(metrics);
        return new StringBuilder().append(text);
    }

    public static void setTitle(StringBuilder builder, String text, TextView view) {
        builder.append(text);
        view.setText(builder.toString());
    }

    public static String join(StringBuilder builder, String first, String second, String third) {
        return builder.append(first).append(second).append(third).toString();
    }

    public static boolean isInList(StringBuilder builder, String text, Vector<String> list) {
        builder.append(text);
        return list.contains(builder.toString());
    }

    public static String concat(String text, Object value) {
        return text + value;
    }

    public static Map<String, String> mapOf(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static boolean isBlank(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    public static boolean equalsText(EditText editText, String text) {
        return editText.getText().toString().equals(text);
    }

    public static long daySeconds(long hours, long minutes, long seconds, long day) {
        return hours + minutes + seconds + day;
    }

    public static long dayMillis(long hours, long minutes, long seconds, long day, long factor) {
        return (hours + minutes + seconds + day) * factor;
    }

    public static long totalMillis(long hours, long minutes, long seconds, long factor) {
        return (hours + minutes + seconds) * factor;
    }

    public static void log(String first, int value, String second, int other, String tag) {
        Log.d(tag, first + value + second + other);
    }

    public static void logValue(StringBuilder builder, int value, String tag) {
        builder.append(value);
        Log.d(tag, builder.toString());
    }

    public static void logError(VolleyError error, StringBuilder builder, String tag) {
        builder.append(error.getMessage());
        Log.d(tag, builder.toString());
    }
}
