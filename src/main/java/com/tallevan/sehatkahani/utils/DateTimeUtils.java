/*
 * Converts minutes-of-day, weekday indexes and instants between the device's default zone and UTC
 * using Joda-Time. It also lays out fixed-length consultation slots with a 5-minute gap inside one
 * day, and formats UTC ISO timestamps for display. Minute-of-day values run from 0 to 1439 and
 * wrap at midnight. The weekday helpers shift a 0-6 index by one when that wrap crosses a calendar
 * date. Conversions anchor on today's midnight, so the zone offset in force today decides the
 * result.
 */
package com.tallevan.sehatkahani.utils;

import com.tallevan.sehatkahani.entities.SimpleTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;

public final class DateTimeUtils {
    /**
     * The pattern matches ISO timestamps in UTC with milliseconds, with no leading spaces.
     */
    public static String isoDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static String dateTimeFormatShort = "MMM dd, hh:mm aaa";
    public static String dateFormatSlashed = "MM/dd/yyyy";
    public static String dateFormatDayMonthYear = "dd MMM yyyy";

    private static SimpleDateFormat sdfIso = new SimpleDateFormat(isoDateTimeFormat);
    private static SimpleDateFormat sdfTime24 = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat sdfTime12 = new SimpleDateFormat("hh:mm a");

    public static boolean exceedsDay(int startMin, int slotSizeMins, int slots) {
        // Returns true when the slots plus their 5-minute gaps run past minute 1439. For example,
        // start 1200 with eight 30-minute slots gives 1200 + 240 + 40 = 1480, so the result is
        // true.
        return startMin + slotSizeMins * slots + slots * 5 > 1439;
    }

    /**
     * Steps forward one slot plus 5 minutes at a time, counting the steps that stay before minute
     * 1440. The first step that reaches 1440 fills the map and stops the loop. If every step fits
     * in the day, an empty map is returned.
     */
    public static HashMap<String, Integer> computeSlots(int startMin, int slotSizeMins, int slots) {
        int slotStart = 0, slotStartAdjusted = 0, countReal = 0;
        HashMap<String, Integer> datum = new HashMap<>();
        for (int i = 0; i < slots; i++) {
            // each slot takes its length plus a 5-minute buffer
            slotStartAdjusted = startMin + (slotSizeMins + 5);
            if (slotStartAdjusted < 1440 || slotStart >= 1440) {
                countReal++;
                startMin = slotStartAdjusted;
                slotStart = slotStartAdjusted;
                continue;
            }
            // Worked case: start 1200, 55-minute slots and 5 slots step to 1260, 1320, 1380 and
            // then 1440. That gives timeEnd 1380, timeStart 1440, consultationCount 3 and
            // totalConsultationCount 5 - 3 - 1 = 1.
            datum.put("timeEnd", slotStart);
            datum.put("timeStart", slotStartAdjusted);
            datum.put("consultationCount", countReal);
            datum.put("totalConsultationCount", slots - countReal - 1);
            break;

        }
        return datum;
    }

    /**
     * Both arguments are treated as UTC minutes-of-day and cast to int. Each is converted to local
     * minutes and rendered through SimpleTime, and the two are joined with "to". Any exception is
     * printed, and an empty string is returned instead.
     */
    public static String formatTimeRange(long timeSlotStart, long timeSlotEnd) {

        if (timeSlotEnd == 0) {
            timeSlotEnd = timeSlotStart;
        }
        String format = "MMM dd, yyyy h:mm a";
        SimpleDateFormat displaySdf = new SimpleDateFormat(format);
        TimeZone tz = TimeZone.getDefault();

        displaySdf.setTimeZone(tz);
        try {

            return String.format("%s to %s", new SimpleTime(DateTimeUtils.utcMinutesToLocal((int) timeSlotStart)).toString(), new SimpleTime(DateTimeUtils.utcMinutesToLocal(((int) timeSlotEnd))).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Places offset minutes after today's local midnight, reads the same instant in UTC, and moves
     * weekDay one step when the UTC date differs, wrapping 6 to 0 and 0 to 6. For example, in a
     * UTC+5 zone, offset 120 (02:00 local) is 21:00 UTC on the previous day, so weekDay 0 becomes
     * 6.
     */
    public static int adjustDayOfWeekToUtc(int offset, int weekDay) {
        DateTime currentLocalDay = new DateTime().withTimeAtStartOfDay().withFieldAdded(DurationFieldType.minutes(), offset);
        DateTime utcTime = currentLocalDay.toDateTime(DateTimeZone.UTC);
        // Comparing calendar dates keeps the order correct across a year boundary.
        if (utcTime.toLocalDate().isAfter(currentLocalDay.toLocalDate())) {
            return (weekDay + 1 == 7) ? 0 : weekDay + 1;
        } else if (utcTime.toLocalDate().isBefore(currentLocalDay.toLocalDate())) {
            return ((weekDay - 1) == -1) ? 6 : weekDay - 1;
        } else {
            return weekDay;
        }
    }

    /**
     * Mirror of adjustDayOfWeekToUtc, with offset counted from today's UTC midnight. For example,
     * in UTC+5, offset 1260 (21:00 UTC) is 02:00 local on the next day, so weekDay 6 becomes 0.
     */
    public static int adjustDayOfWeekToLocal(int offset, int weekDay) {
        DateTime currentUtcDay = new DateTime().withZone(DateTimeZone.UTC).withTimeAtStartOfDay().withFieldAdded(DurationFieldType.minutes(), offset);
        DateTime localDay = currentUtcDay.withZone(DateTimeZone.getDefault());
        if (currentUtcDay.toLocalDate().isAfter(localDay.toLocalDate())) {
            return (weekDay - 1 == -1) ? 6 : weekDay - 1;
        } else if (currentUtcDay.toLocalDate().isBefore(localDay.toLocalDate())) {
            return ((weekDay + 1) == 7) ? 0 : weekDay + 1;
        } else {
            return weekDay;
        }

    }

    /**
     * withZone keeps the instant and changes only the zone used to read fields, so the millis that
     * come back equal the argument.
     */
    public static long toUtcMillis(long offsetMillis) {
        DateTime dt = new DateTime(offsetMillis);
        dt = dt.withZone(DateTimeZone.UTC);
        dt = dt.withZone(DateTimeZone.getDefault());
        return dt.getMillis();
    }

    /**
     * Adds offsetMinute and then reads the minute-of-day in the default zone, so the result wraps
     * at midnight. For example, 23:50 local plus 20 gives 10.
     */
    public static int getLocalMinuteOfDay(long utcOffsetMillis, int offsetMinute) {
        DateTime dateTime = new DateTime(utcOffsetMillis).toDateTime(DateTimeZone.getDefault());
        return dateTime.plusMinutes(offsetMinute).getMinuteOfDay();
    }

    /**
     * For example, in UTC+5, minute 1200 (20:00 UTC) becomes 1200 + 300 - 1440 = 60, which is
     * 01:00 local.
     */
    public static int utcMinutesToLocal(int minute) {
        return new DateTime().withZone(DateTimeZone.UTC)
                .withTimeAtStartOfDay()
                .withFieldAdded(DurationFieldType.minutes(), minute)
                .withZone(DateTimeZone.getDefault())
                .getMinuteOfDay();
    }

    /**
     * Same as getLocalMinuteOfDay, but the minute is read in UTC.
     */
    public static int getUtcMinuteOfDay(long utcOffesetMillis, int offsetMinute) {
        DateTime dateTime = new DateTime(utcOffesetMillis);
        dateTime = dateTime.toDateTime(DateTimeZone.UTC);
        dateTime = dateTime.plusMinutes(offsetMinute);
        return dateTime.getMinuteOfDay();
    }

    public static long localToUtcMillis(long offsetMillis) {
        DateTime dt = new DateTime(offsetMillis);
        dt = dt.withZone(DateTimeZone.getDefault());
        dt = dt.toDateTime(DateTimeZone.UTC);
        return dt.getMillis();
    }

    /**
     * Inverse of utcMinutesToLocal: the minute is placed after today's local midnight and read in
     * UTC. For example, in UTC+5, 60 becomes 1200.
     */
    public static int toUtcMinuteOfDay(int minuteOfDay) {
        DateTime dt = new DateTime().withTimeAtStartOfDay().plusMinutes(minuteOfDay);
        dt = dt.toDateTime(DateTimeZone.UTC);
        return dt.getMinuteOfDay();
    }

    /**
     * Builds the same local-midnight-plus-minutes instant as toUtcMinuteOfDay, with the default
     * zone set explicitly before taking the start of the day.
     */
    public static int toUtcMinuteOfDayFromZone(int minuteOfDay) {
        DateTime dt = new DateTime();
        dt = dt.toDateTime(DateTimeZone.getDefault());
        dt = dt.withTimeAtStartOfDay().plusMinutes(minuteOfDay);
        dt = dt.toDateTime(DateTimeZone.UTC);
        return dt.getMinuteOfDay();
    }

    /**
     * Parses a timestamp matching isoDateTimeFormat as UTC and formats it with dateFormat. A new
     * SimpleDateFormat formats in the default zone. Returns null when parsing fails or the pattern
     * is invalid.
     */
    public static String formatUtcDate(String utcDate, String dateFormat) {
        SimpleDateFormat dateFormatUtc = new SimpleDateFormat(isoDateTimeFormat);
        TimeZone utcTimezone = TimeZone.getTimeZone("UTC");
        dateFormatUtc.setTimeZone(utcTimezone);
        Date formattedDate = null;
        String formattedLocalTime = null;
        try {
            formattedDate = dateFormatUtc.parse(utcDate);
            SimpleDateFormat dateFormatLocal = new SimpleDateFormat(dateFormat);
            TimeZone localZone = TimeZone.getDefault();
            dateFormatUtc.setTimeZone(localZone);
            formattedLocalTime = dateFormatLocal.format(formattedDate);
        } catch (Exception e) {

        }
        return formattedLocalTime;
    }

    public static long addMinutesToMillis(long millis, long minute) {
        // There are 60 * 1000 milliseconds per minute, so 90 minutes adds 5,400,000. Because
        // minute is a long, the product is computed in long arithmetic.
        return millis + (minute * 60 * 1000);
    }
}
