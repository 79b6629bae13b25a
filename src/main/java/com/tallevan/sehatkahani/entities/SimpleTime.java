/*
 * Hour and minute pair on a 24-hour clock, built directly or from minutes since midnight, and
 * printed in 12-hour form.
 */
package com.tallevan.sehatkahani.entities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SimpleTime {
    private int hour;
    private int min;

    public SimpleTime(int hour, int min) {
        this.hour = hour;
        this.min = min;
    }

    public SimpleTime(int totalMins) {
        Calendar calendar = Calendar.getInstance();
        // The lenient Calendar rolls extra minutes into hours. For example, 90 gives hour 1 and
        // minute 30, and 1500 wraps past the day to hour 1 and minute 0.
        calendar.set(0, 0, 0, 0, totalMins, 0);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.min = calendar.get(Calendar.MINUTE);
    }

    public static String getString(int totalMins) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(0, 0, 0, 0, totalMins, 0);
        // Applies the same rollover as the constructor, so 810 minutes prints as 01:30 with the
        // locale's PM marker.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        String strTime = formatter.format(calendar.getTime());
        return strTime;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public int getTotalMin() {
        // This is the inverse of the minutes constructor for values under 1440; for example, hour
        // 13 and minute 30 give 810.
        return (hour * 60) + min;
    }

    @Override
    public String toString() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(0, 0, 0, hour, min, 0);
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        String strTime = formatter.format(calendar.getTime());
        return strTime;
    }
}
