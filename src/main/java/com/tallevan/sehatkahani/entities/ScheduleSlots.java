/*
 * Parcelable slot record holding start and end times, a duration, a date, a schedule id and a
 * consultation count. Instances are rebuilt through the parcel constructor used by CREATOR.
 * writeToParcel writes the six fields in exactly the order that constructor reads them, so a new
 * field must go into both at the same position. Only the date and the two times can be changed
 * after creation.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduleSlots implements Parcelable {
    public static final Creator<ScheduleSlots> CREATOR = new Creator<ScheduleSlots>() {
        @Override
        public ScheduleSlots createFromParcel(Parcel in) {
            return new ScheduleSlots(in);
        }

        @Override
        public ScheduleSlots[] newArray(int size) {
            return new ScheduleSlots[size];
        }
    };
    private int timeStart;
    private int timeEnd;
    private long duration;
    private long date;
    private String scheduleId;
    private long consultationCount;

    /**
     * Reads int, int, long, long, string, long; any mismatch with writeToParcel would shift every
     * later value.
     */
    protected ScheduleSlots(Parcel in) {
        timeStart = in.readInt();
        timeEnd = in.readInt();
        duration = in.readLong();
        date = in.readLong();
        scheduleId = in.readString();
        consultationCount = in.readLong();
    }

    public long getConsultationCount() {
        return consultationCount;
    }

    public long getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public int getTimeEnd() {
        return timeEnd;
    }

    public int getTimeStart() {
        return timeStart;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setTimeEnd(int timeEnd) {
        this.timeEnd = timeEnd;
    }

    public void setTimeStart(int timeStart) {
        this.timeStart = timeStart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(timeStart);
        dest.writeInt(timeEnd);
        dest.writeLong(duration);
        dest.writeLong(date);
        dest.writeString(scheduleId);
        dest.writeLong(consultationCount);
    }
}
