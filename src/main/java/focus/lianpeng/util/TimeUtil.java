/*
 * Each start method resets a time to the first instant of its period. Each end method takes the
 * next period's start minus 1 ms, so Calendar.add handles month lengths, leap years and
 * daylight-saving days. Year starts build on month starts, which build on day starts.
 */
package focus.lianpeng.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Period arithmetic in epoch ms, in the default time zone. Weeks run Monday 00:00:00.000 to
 * Sunday 23:59:59.999.
 */
public class TimeUtil {

    private static long add(long time, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(field, amount);
        return calendar.getTimeInMillis();
    }

    public static long addDays(long time, int days) {
        return add(time, Calendar.DATE, days);
    }

    public static long addWeeks(long time, int weeks) {
        // Adds weeks as days, weeks * 7 calendar days, so 2 weeks from a Monday lands on the
        // Monday two weeks later.
        return add(time, Calendar.DATE, weeks * 7);
    }

    public static long addMonths(long time, int months) {
        return add(time, Calendar.MONTH, months);
    }

    public static long addYears(long time, int years) {
        return add(time, Calendar.YEAR, years);
    }

    public static long getDayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getDayEnd(long time) {
        // For example, a time at 14:30 gives 00:00:00.000 of that day for the start and
        // 23:59:59.999 of that day for the end.
        return addDays(getDayStart(time), 1) - 1;
    }

    public static long getWeekStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getDayStart(time));
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. (d + 5) % 7 maps Monday 2 to 0 and Sunday
        // 1 to 6, so a Thursday (5) steps back 3 days.
        int sinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return addDays(calendar.getTimeInMillis(), -sinceMonday);
    }

    public static long getWeekEnd(long time) {
        return addWeeks(getWeekStart(time), 1) - 1;
    }

    public static long getMonthStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getDayStart(time));
        // Moves to day 1 of the month, already at midnight from getDayStart.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    public static long getMonthEnd(long time) {
        return addMonths(getMonthStart(time), 1) - 1;
    }

    public static long getYearStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getMonthStart(time));
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        return calendar.getTimeInMillis();
    }

    public static long getYearEnd(long time) {
        return addYears(getYearStart(time), 1) - 1;
    }

    /**
     * The label of the period that starts at start; periodType 0 day, 1 week, 2 month, 3 year.
     */
    public static String formatRange(long start, int periodType) {
        switch (periodType) {
            case 1:
                // Pairs the full start date with the month and day of getWeekEnd, so start should
                // be a Monday for the label to cover one week.
                return format("yyyy-MM-dd", start) + " ~ " + format("MM-dd", getWeekEnd(start));
            case 2:
                return format("yyyy年MM月", start);
            case 3:
                return format("yyyy年", start);
            default:
                return format("yyyy-MM-dd", start);
        }
    }

    private static String format(String pattern, long time) {
        // Creates a new formatter on each call, using the default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
