package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

    /**
     * Formats the given date for display on the screen with the given pattern
     *
     * @param date    date to format as a date
     * @param pattern as date pattern to format with
     * @return formatted date
     */
    public static String formatWithZone(Date date, String pattern, TimeZone timeZone) {
        // Any exception, such as a null date or an invalid pattern, yields an empty string.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            // A null time zone falls back to the device default.
            dateFormat.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
            return dateFormat.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Formats a date object
     *
     * @param date Date object
     * @param pattern String
     * @return String
     */
    public static String format(Date date, String pattern) {
        // Formats in the device's default time zone.
        return formatWithZone(date, pattern, null);
    }

    /**
     * Formats the given date for display on the screen with the given pattern
     *
     * @param date    date to format as a long
     * @param pattern pattern as date pattern to format with
     * @return formatted date
     */
    public static String formatMillis (long date, String pattern) {
        // Takes milliseconds since the epoch.
        return format(new Date(date), pattern);
    }

    /**
     * @param date to check
     * @return int value of how many days this date is from today
     */
    public static int daysFromToday(Date date) {
        // Compares the day-of-year fields, counting the days of the years in between. For example,
        // if the date is day 40 and today is day 45, the result is 5; a future date gives a negative number.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day1 = cal.get(Calendar.DAY_OF_YEAR);
        int year1 = cal.get(Calendar.YEAR);

        cal.setTime(new Date(System.currentTimeMillis()));
        int day2 = cal.get(Calendar.DAY_OF_YEAR);
        for (; year1 < cal.get(Calendar.YEAR); year1++) day1 -= yearDays(year1);
        for (; year1 > cal.get(Calendar.YEAR); year1--) day1 += yearDays(year1 - 1);

        return day2 - day1;
    }

    private static int yearDays(int year) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, year);
        return cal.getActualMaximum(Calendar.DAY_OF_YEAR);
    }
}
