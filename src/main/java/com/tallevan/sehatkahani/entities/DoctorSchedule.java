/*
 * Carries a doctor's schedule range as two long values. They are read from the dateStart and
 * dateEnd JSON keys into startDate and endDate, and are passed between components as a Parcelable.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DoctorSchedule implements Parcelable {
    @SerializedName("dateStart")
    private long startDate;

    @SerializedName("dateEnd")
    private long endDate;

    public DoctorSchedule() {
    }

    /**
     * Reads startDate before endDate, the same order writeToParcel writes them; swapping the order
     * on either side would exchange the two dates.
     */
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
