package app.util2;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Date formatting with cached SimpleDateFormat instances (default locale and time zone).
 * daysBetween counts calendar days in the default time zone; format(start, end) and formatTimeAgo
 * give the system's relative span text, e.g. "5 minutes ago".
 */
public class DateFormats {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final Map<String, SimpleDateFormat> FORMATS = new HashMap<>();

    public static synchronized SimpleDateFormat getDateFormat(String pattern) {
        SimpleDateFormat format = FORMATS.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern, Locale.getDefault());
            FORMATS.put(pattern, format);
        }
        return format;
    }

    public static synchronized String format(long time, String pattern) {
        return getDateFormat(pattern).format(time);
    }

    public static String format(long time, long now) {
        return formatTimeAgo(time, now);
    }

    public static String formatTimeAgo(long time, long now) {
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static int daysBetween(long time1, long time2) {
        return (int) Math.abs(dayIndex(time1) - dayIndex(time2));
    }

    private static long dayIndex(long time) {
        return (time + TimeZone.getDefault().getOffset(time)) / DAY_MILLIS;
    }
}
