/*
 * Parcelable appointment record carrying start and end times, an id, a description and a nested
 * CaseDetails; only the case and the two times have getters.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class AppointmentDetail implements Parcelable {
    private long startTime;
    private long endTime;
    private long id;
    private String description;
    private CaseDetails caseDetail;


    /**
     * Fields are read in the exact order writeToParcel writes them: three longs, the description,
     * then the CaseDetails through its CREATOR.
     */
    protected AppointmentDetail(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        id = in.readLong();
        description = in.readString();
        caseDetail = in.readParcelable(CaseDetails.class.getClassLoader());
    }

    public CaseDetails getCaseDetail() {
        return caseDetail;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(id);
        dest.writeString(description);
        // writeParcelable stores the class name ahead of the CaseDetails data, which is how
        // readParcelable finds the CREATOR; a null case is written and read back as null.
        dest.writeParcelable(caseDetail, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppointmentDetail> CREATOR = new Creator<AppointmentDetail>() {
        @Override
        public AppointmentDetail createFromParcel(Parcel in) {
            return new AppointmentDetail(in);
        }

        @Override
        public AppointmentDetail[] newArray(int size) {
            return new AppointmentDetail[size];
        }
    };


}
