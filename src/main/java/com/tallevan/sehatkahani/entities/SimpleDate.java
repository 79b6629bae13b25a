/*
 * Parcelable calendar date kept as separate day, month and year ints, with months counted from 1.
 * It can be built from explicit values, from epoch milliseconds, from a parcel or from the current
 * clock. It converts back to milliseconds or to two display strings, always through Calendar and
 * SimpleDateFormat in the default time zone and locale.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SimpleDate implements Parcelable {
    public static final Creator<SimpleDate> CREATOR = new Creator<SimpleDate>() {
        @Override
        public SimpleDate createFromParcel(Parcel in) {
            return new SimpleDate(in);
        }

        @Override
        public SimpleDate[] newArray(int size) {
            return new SimpleDate[size];
        }
    };
    private int day;
    private int month;
    private int year;

    public SimpleDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    protected SimpleDate(Parcel in) {
        day = in.readInt();
        month = in.readInt();
        year = in.readInt();
    }

    public static SimpleDate getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so one is added here and subtracted again in
        // getDateInMilliSec.
        return new SimpleDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }

    /**
     * Keeps only the local calendar day of the instant; the time of day is dropped.
     */
    public SimpleDate(long dueDateStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dueDateStart);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.year = calendar.get(Calendar.YEAR);
    }

    public long getDateInMilliSec() {
        Calendar calendar = Calendar.getInstance();
        // Hours, minutes and seconds are set to zero for the given local day.
        calendar.set(year, month - 1, day, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public String getSlashDate() {
        String dateStr = "--";
        try {
            SimpleDateFormat parser = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            // The text has unpadded parts, such as day 5 and month 3 written as 5-3. The lenient
            // default parser accepts this, and the formatter pads it to 05/03 and keeps only the
            // last two digits of the year. On a ParseException the result stays "--".
            Date date = parser.parse(day + "-" + month + "-" + year);
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
            dateStr = formatter.format(date);
        } catch (ParseException e) {
            // keep the "--" placeholder
        }
        return dateStr;
    }

    public int getYear() {
        return year;
    }

    @Override
    public String toString() {
        String dateStr = "--";
        try {
            SimpleDateFormat parser = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date date = parser.parse(day + "-" + month + "-" + year);
            // Uses the same parse as getSlashDate, but prints the full month name in the default
            // locale, then the padded day and the four-digit year.
            SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
            dateStr = formatter.format(date);
        } catch (ParseException e) {
            // keep the "--" placeholder
        }
        return dateStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order day, month, year must match the parcel constructor.
        dest.writeInt(this.day);
        dest.writeInt(this.month);
        dest.writeInt(this.year);
    }
}
