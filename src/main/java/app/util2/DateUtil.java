/*
 * Formats durations given in seconds as clock-style strings, and compares or labels
 * epoch-millisecond timestamps using Calendar and the DateFormats helper. Weekday names come from
 * localized string resources, so getWeekdayText needs a Context.
 */
package app.util2;

import android.content.Context;

import app.resource.StringResource;

import app.util2.DateFormats;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    static {
        // Runs once when the class is first loaded and calls Calendar.getInstance and
        // DateFormats.getDateFormat for four patterns, discarding the results.
        Calendar.getInstance();
        DateFormats.getDateFormat("yyyy-M-d");
        DateFormats.getDateFormat("yyyy/M/d");
        DateFormats.getDateFormat("H:mm");
        DateFormats.getDateFormat("M-d");
    }

    /** 时间格式整理 01:09:40 */
    public static String formatDuration(long duration) {
        // duration is in seconds, and hours are not wrapped at 24. For example, 3725 gives
        // 01:02:05 and 90000 gives 25:00:00. Locale.ENGLISH keeps the digits ASCII.
        return String.format(
                Locale.ENGLISH
                , "%02d:%02d:%02d"
                , duration / 3600
                , (duration % 3600) / 60
                , duration % 60
        );
    }
    /**
     * Widens int callers to the long version so both share one format.
     */
    public static String formatDuration(int duration) {
        return formatDuration((long) duration);
    }

    public static long currentTimeSeconds() {
        // Integer division drops the milliseconds, so any instant within the same second gives the
        // same value.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * The current time in seconds, the unit of the stored intercept times it is compared with.
     */
    public static long getCurrentTime() {
        return currentTimeSeconds();
    }

    public static String formatShortDuration(long duration) {
        // Hours are dropped rather than folded into minutes: 3725 seconds gives 02:05, the same as
        // 125 seconds.
        return String.format(
                Locale.ENGLISH
                , "%02d:%02d"
                , (duration % 3600) / 60
                , duration % 60
        );
    }
    /**
     * time is in epoch milliseconds, and both calendars use the default time zone and locale.
     */
    public static boolean isSameYearAsNow(long time) {
        Calendar cc = Calendar.getInstance();
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(time);
        return ca.get(Calendar.YEAR) == cc.get(Calendar.YEAR);
    }
    public static boolean isSameDay(long time1, long time2) {
        // Two instants count as the same day when DateFormats renders the same yyyyMMdd string for
        // both, so day boundaries follow whatever time zone DateFormats uses.
        String t1 = DateFormats.format(time1, "yyyyMMdd");
        String t2 = DateFormats.format(time2, "yyyyMMdd");
        return t1.equals(t2);
    }

    /**
     * 时间戳转换为星期名称
     */
    public static String getWeekdayText(Context context, long time) {
        Date date = new Date(time);
        Calendar self = Calendar.getInstance();
        self.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so exactly one branch below
        // matches.
        int weekday = self.get(Calendar.DAY_OF_WEEK);

        // Only one branch appends, so the result is a single localized day name.
        String result = "";
        //星期天
        if (weekday == 1) {
            result += context.getString(StringResource.calllog_txt_sunday);
        }
        //星期一
        if (weekday == 2) {
            result += context.getString(StringResource.calllog_txt_monday);
        }
        //星期二
        if (weekday == 3) {
            result += context.getString(StringResource.calllog_txt_tuesday);
        }
        //星期三
        if (weekday == 4) {
            result += context.getString(StringResource.calllog_txt_wednesday);
        }
        //星期四
        if (weekday == 5) {
            result += context.getString(StringResource.calllog_txt_thursday);
        }
        //星期五
        if (weekday == 6) {
            result += context.getString(StringResource.calllog_txt_friday);
        }
        //星期六
        if (weekday == 7) {
            result += context.getString(StringResource.calllog_txt_saturday);
        }

        return result;
    }

}
