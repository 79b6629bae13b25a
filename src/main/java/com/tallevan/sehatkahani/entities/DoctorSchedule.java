package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import e.d.b.y.c_2;

/**
 * Holds a start and end pair read from "dateStart" and "dateEnd".
 */
public class DoctorSchedule implements Parcelable {
    @c_2("dateStart")
    private long startDate;

    @c_2("dateEnd")
    private long endDate;

    public DoctorSchedule() {
    }

    protected DoctorSchedule(Parcel in) {
        this.startDate = in.readLong();
        this.endDate = in.readLong();
    }

    public long getEndDate() {
        return endDate;
    }

    public long getStartDate() {
        return startDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Start is written before end; the Parcel constructor reads in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startDate);
        dest.writeLong(this.endDate);
    }

    public static final Creator<DoctorSchedule> CREATOR = new Creator<DoctorSchedule>() {
        @Override
        public DoctorSchedule createFromParcel(Parcel source) {
            return new DoctorSchedule(source);
        }

        @Override
        public DoctorSchedule[] newArray(int size) {
            return new DoctorSchedule[size];
        }
    };
}
