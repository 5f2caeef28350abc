/*
 * Converts playback positions between milliseconds, whole-number percentages and an hours, minutes
 * and seconds text form.
 */
package app.ui;

import app.util.LogFormatter;

public class TimeFormatter {

    /**
     * Truncates to whole seconds before and after scaling: 25% of 61,500 ms gives 61 s, then 15 s,
     * then 15,000 ms.
     */
    public int scaleByPercent(int percent, long duration) {
        int durationSeconds = (int) (duration / 1000);
        double duration_percent = ((double) percent) / 100.0;
        durationSeconds = (int) (duration_percent * durationSeconds);
        return durationSeconds * 1000;
    }

    /**
     * Works in whole seconds: 30,999 ms of 61,000 ms gives 30/61, so 49. A duration under 1000 ms
     * divides by zero as a double, and the cast yields Integer.MAX_VALUE or 0 instead of throwing.
     */
    public int progressPercent(long currentPosition, long duration) {
        double percent = 0;
        int currentSeconds = (int) (currentPosition / 1000);
        int durationSeconds = (int) (duration / 1000);
        int timeProgress = (int) ((currentSeconds / (double) durationSeconds) * 100);
        percent = timeProgress;
        return Double.valueOf(percent).intValue();
    }

    /**
     * 3,725,000 ms splits into 1 h, 2 min, 5 s; minutes are not padded, the hours part is dropped
     * under an hour, and secString is "0" for seconds under 10, passed with the seconds to
     * LogFormatter.concat.
     */
    public String formatDuration(long currentPosition) {
        int hrs = (int) (currentPosition / (1000 * 60 * 60));
        int min = (int) (currentPosition % (1000 * 60 * 60) / (1000 * 60));
        int sec = (int) ((currentPosition % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        String secString = sec < 10 ? "0" : "";
        return (hrs > 0 ? hrs + ":" : "") + min + ":" + LogFormatter.concat(secString, sec);
    }
}
