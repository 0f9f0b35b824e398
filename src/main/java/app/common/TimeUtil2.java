/*
 * Time helpers: formatting milliseconds or seconds into text, and a stopwatch whose start time is
 * one static field shared by all callers.
 */
package app.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class TimeUtil2 {
    private static long startTime;

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Both patterns include milliseconds in US locale; the flag only picks separated fields over
     * the compact digit string.
     */
    public static String formatTime(long millis, boolean needMillis) {
        String pattern = "yyyyMMddHHmmssSSS";
        if (needMillis) {
            pattern = "yyyy-MM-dd HH:mm:ss.SSS";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static void markStartTime() {
        startTime = currentTimeMillis();
    }

    public static long getElapsedTime() {
        // Before any markStartTime call startTime is 0, so this returns the full current epoch
        // milliseconds.
        return currentTimeMillis() - startTime;
    }

    public static String formatDate(long date) {
        try{
            Calendar calendar = Calendar.getInstance();
            // The input is in seconds, hence the multiply by 1000; month and day are not
            // zero-padded.
            calendar.setTimeInMillis(date * 1000L);
            // Calendar.MONTH is zero-based
            return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        } catch(Exception e1) {
            return "2000-01-01";
        }
    }

    /** Seconds with one decimal, the batch duration dialog's tenth-of-a-second steps: "2.5". */
    public static String formatSeconds(float seconds) {
        return String.format(Locale.US, "%.1f", seconds);
    }
}
