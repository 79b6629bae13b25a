/*
 * Parcelable edit record for a date range, with optional start, end, duration and consultation
 * count. The short constructor marks the range unavailable and sets no times. The long one marks
 * it available and stores times converted by DateTimeUtils.getUtcMinuteOfDay. Reading is not
 * symmetric with writing: the date and time getters pass stored values through DateTimeUtils,
 * while the setters store their arguments unchanged. Equality depends on clusterId alone.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallevan.sehatkahani.utils.DateTimeUtils;

public class SpecialEditData implements Parcelable {
    public static final Creator<SpecialEditData> CREATOR = new Creator<SpecialEditData>() {
        @Override
        public SpecialEditData createFromParcel(Parcel in) {
            return new SpecialEditData(in);
        }

        @Override
        public SpecialEditData[] newArray(int size) {
            return new SpecialEditData[size];
        }
    };
    /**
     * The Integer fields are boxed so that null survives the parcel through writeValue and
     * readValue.
     */
    private Integer id;
    private String clusterId;
    private long dateStart;
    private long dateEnd;
    private Integer timeStart;
    private Integer timeEnd;
    private boolean isAvailable;
    private Integer duration;
    private Integer consultationCount;

    /**
     * Leaves id, clusterId, both times, duration and consultationCount null.
     */
    public SpecialEditData(long dateStart, long dateEnd) {
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;

        isAvailable = false;
    }

    /**
     * Both times are converted to UTC minutes relative to dateStart; a null timeEnd stays
     * null.
     */
    public SpecialEditData(long dateStart, long dateEnd, int timeStartInMin, int duration,
                           int consultationCount, Integer timeEnd) {
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.timeStart = DateTimeUtils.getUtcMinuteOfDay(dateStart, timeStartInMin);

        // Only this constructor sets availability to true.
        this.isAvailable = true;

        this.duration = duration;
        this.consultationCount = consultationCount;
        this.timeEnd = timeEnd == null ? null
                : DateTimeUtils.getUtcMinuteOfDay(dateStart, timeEnd);
    }

    protected SpecialEditData(Parcel in) {
        // The read order is id, clusterId, timeEnd, dateStart, dateEnd, the availability byte,
        // timeStart, duration, consultationCount, and it must mirror writeToParcel exactly.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        clusterId = in.readString();
        timeEnd = (Integer) in.readValue(Integer.class.getClassLoader());
        dateStart = in.readLong();
        dateEnd = in.readLong();
        isAvailable = in.readByte() != 0;
        timeStart = (Integer) in.readValue(Integer.class.getClassLoader());
        duration = (Integer) in.readValue(Integer.class.getClassLoader());
        consultationCount = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public boolean equals(Object obj) {
        // Two objects are equal only when both have a non-null clusterId and the ids match, so an
        // object without one equals nothing but itself.
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof SpecialEditData)) return false;
        if (getClusterId() == null)
            return false;

        SpecialEditData objSchedule = (SpecialEditData) obj;
        if (objSchedule.getClusterId() == null)
            return false;

        return getClusterId().equals(objSchedule.getClusterId());
    }

    public String getClusterId() {
        return clusterId;
    }

    public Integer getConsultationCount() {
        return consultationCount;
    }

    public long getDateEnd() {
        // Returns the field after DateTimeUtils.toUtcMillis, not the raw value that setDateEnd or
        // the constructors stored.
        return DateTimeUtils.toUtcMillis(dateEnd);
    }

    public long getDateStart() {
        return DateTimeUtils.toUtcMillis(dateStart);
    }

    public Integer getDuration() {
        return duration;
    }

    public Integer getId() {
        return id;
    }

    public Integer getTimeEnd() {
        // Passes the stored minutes through DateTimeUtils.utcMinutesToLocal. The stored value is
        // the one getUtcMinuteOfDay produced in the constructor, or the raw setter argument.
        return DateTimeUtils.utcMinutesToLocal(timeEnd);
    }

    public Integer getTimeStart() {
        return DateTimeUtils.utcMinutesToLocal(timeStart);
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public void setConsultationCount(Integer consultationCount) {
        this.consultationCount = consultationCount;
    }

    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setTimeEnd(Integer timeEnd) {
        // Stores the minutes as given, while the long constructor converts them first.
        this.timeEnd = timeEnd;
    }

    public void setTimeStart(Integer timeStart) {
        this.timeStart = timeStart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(clusterId);
        dest.writeValue(timeEnd);
        dest.writeLong(dateStart);
        dest.writeLong(dateEnd);
        // The boolean is written as a single byte, 1 or 0, and read back as true when nonzero.
        dest.writeByte((byte) (isAvailable ? 1 : 0));
        dest.writeValue(timeStart);
        dest.writeValue(duration);
        dest.writeValue(consultationCount);
    }
}
