/*
 * Base record for an entry in a patient's past history. It holds a server id and created and
 * updated stamps filled by Gson, plus two UI flags for selection and a progress bar. Subclasses
 * extend its Parcel data by calling super first on both the write and read side.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PatientPastHistory implements Parcelable {
    public static final Creator<PatientPastHistory> CREATOR = new Creator<PatientPastHistory>() {
        @Override
        public PatientPastHistory createFromParcel(Parcel source) {
            return new PatientPastHistory(source);
        }

        @Override
        public PatientPastHistory[] newArray(int size) {
            return new PatientPastHistory[size];
        }
    };
    @SerializedName("id")
    private String id;
    @SerializedName("createdAt")
    private String createdAt;
    @SerializedName("updatedAt")
    private String updatedAt;
    /**
     * Package-private, so classes in this package can read and set it directly as well as through
     * isSelected.
     */
    boolean isSelected;
    /**
     * Not written to the Parcel, so it is false on any copy recreated from one.
     */
    private boolean showProgressBar;

    public PatientPastHistory() {
    }

    /**
     * The order id, isSelected, createdAt, updatedAt must match writeToParcel, and subclasses read
     * their own fields after this.
     */
    protected PatientPastHistory(Parcel in) {
        this.id = in.readString();
        this.isSelected = in.readByte() != 0;
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);

    }


}
