/*
 * Describes one schedule slot with a start time and optional end time, a day, a consultation
 * count, a date range and a duration. Callers build it through one of several constructors, or it
 * is recreated from a Parcel. Identity rests on the id alone, because equals and hashCode both go
 * through getId, which turns a null id into -1.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class RoasterData implements Parcelable {
    /*** Parcelable.Creator Class ***/
    public static final Creator<RoasterData> CREATOR = new Creator<RoasterData>() {
        @Override
        public RoasterData createFromParcel(Parcel source) {
            return new RoasterData(source);
        }

        @Override
        public RoasterData[] newArray(int size) {
            return new RoasterData[size];
        }
    };
    /**
     * Stays at 0 when a constructor does not set it; only the Integer-id constructor or a Parcel
     * can make it null.
     */
    private Integer id = 0;
    private int timeStart;
    /**
     * Boxed so an absent end time can be null, and writeValue/readValue keep that null through a
     * Parcel.
     */
    private Integer timeEnd;
    private int day;
    private int consultationCount;
    private long dateStart;
    private long dateEnd;
    private int duration;


    public RoasterData() {
    }

    /**
     * Leaves id at 0 and timeEnd null. For example, two slots created this way are equal, because
     * both ids are 0.
     */
    public RoasterData(int timeStart, int day, int consultationCount, int duration, long dateStart, long dateEnd) {
        this.timeStart = timeStart;
        this.day = day;
        this.consultationCount = consultationCount;
        this.duration = duration;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
    }

    public RoasterData(Integer id, int timeStart, int day, int consultationCount, int duration, long dateStart, long dateEnd) {
        this.id = id;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;        this.day = day;
        this.consultationCount = consultationCount;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.duration = duration;
    }

    /**
     * The int roasterId is boxed into id, and timeEnd is taken from the argument.
     */
    public RoasterData(int roasterId, int timeStart, int timeEnd, int day, int consultationCount, int duration, long dateStart, long dateEnd) {
        this.id = roasterId;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.day = day;
        this.consultationCount = consultationCount;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.duration = duration;
    }
    protected RoasterData(Parcel in) {
        // id and timeEnd go through readValue, so a null written by writeValue comes back as null;
        // the order mirrors writeToParcel.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.timeStart = in.readInt();
        this.timeEnd = (Integer) in.readValue(Integer.class.getClassLoader());
        this.day = in.readInt();
        this.consultationCount = in.readInt();
        this.dateStart = in.readLong();
        this.dateEnd = in.readLong();
        this.duration= in.readInt();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof RoasterData)) {
            return false;
        }
        RoasterData other = (RoasterData) obj;
        // Compares by getId only, so a null id counts as -1 and two unsaved slots are equal.
        // hashCode is derived from getId to match.
        return this.getId() == other.getId();
    }

    @Override
    public int hashCode() {
        // For example, id 42 hashes to 42, and a null id hashes to -1.
        return getId();
    }

    public int getConsultationCount() {
        return consultationCount;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public long getDateStart() {
        return dateStart;
    }

    public int getDay() {
        return day;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Gives callers a plain int by mapping null to -1, which keeps it distinct from the default 0.
     */
    public int getId() {
        if (id == null) {
            return -1;
        }
        return id;
    }

    public Integer getTimeEnd() {
        return timeEnd;
    }

    public int getTimeStart() {
        return timeStart;
    }

    public void setConsultationCount(int consultationCount) {
        this.consultationCount = consultationCount;
    }

    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setTimeEnd(Integer timeEnd) {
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
        dest.writeValue(this.id);
        dest.writeInt(this.timeStart);
        dest.writeValue(this.timeEnd);
        dest.writeInt(this.day);
        dest.writeInt(this.consultationCount);
        dest.writeLong(this.dateStart);
        dest.writeLong(this.dateEnd);
        dest.writeInt(this.duration);
    }
}
