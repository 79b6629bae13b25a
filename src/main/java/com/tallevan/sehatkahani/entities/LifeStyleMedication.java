/*
 * Base record for medication-style entries. The id and timestamps come from JSON, while the
 * selection and progress-bar flags are set through setters. The parcel form carries id,
 * isSelected, createdAt and updatedAt. Subclasses such as Medication call super.writeToParcel and
 * super(in) first and then append their own fields, so this class's order is the prefix of theirs.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LifeStyleMedication implements Parcelable {
    @SerializedName("id")
    private String id;

    @SerializedName("createdAt")
    private String createdAt;
    @SerializedName("updatedAt")
    private String updatedAt;
    /**
     * Not parceled, so it is false on a restored instance.
     */
    private boolean showProgressBar;
    boolean isSelected;

    public LifeStyleMedication() {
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

    public void setId(String id) {
        this.id = id;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // isSelected is written second, between id and createdAt, and the Parcel constructor reads
        // it from that same slot.
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
    }

    /**
     * Protected so that subclasses can chain to it before reading their own trailing fields.
     */
    protected LifeStyleMedication(Parcel in) {
        this.id = in.readString();
        this.isSelected = in.readByte() != 0;
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LifeStyleMedication> CREATOR = new Parcelable.Creator<LifeStyleMedication>() {
        @Override
        public LifeStyleMedication createFromParcel(Parcel source) {
            return new LifeStyleMedication(source);
        }

        @Override
        public LifeStyleMedication[] newArray(int size) {
            return new LifeStyleMedication[size];
        }
    };
}
