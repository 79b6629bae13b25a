/*
 * Extends LifeStyleMedication with a drug name, dosage, comments and a published flag from JSON,
 * plus a local selection flag. Its parcel form appends drugName, dosage, comments and published
 * after the superclass fields, and isMedicationSelected is not carried.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;

import com.google.gson.annotations.SerializedName;

public class Medication extends LifeStyleMedication implements Parcelable {
    @SerializedName("drugName")
    private String drugName;
    @SerializedName("dosage")
    private String dosage;
    @SerializedName("comments")
    private String comments;
    /**
     * Has no parcel slot, so it is false on an instance restored from a parcel.
     */
    private boolean isMedicationSelected;

    @SerializedName("published")
    private boolean published;

    public Medication() {
    }

    public String getComments() {
        return comments;
    }

    public String getDosage() {
        // A null or empty dosage is returned as the localized none string; getDosageText returns
        // the stored value unchanged, so a null dosage stays null there.
        return TextUtils.isEmpty(dosage) ? AppUtils.getString(R.string.none) : dosage;
    }

    public String getDosageText() {
        return dosage;
    }

    public String getDrugName() {
        return drugName;
    }

    public boolean isMedicationSelected() {
        return isMedicationSelected;
    }

    public boolean isPublished() {
        return published;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public void setMedicationSelected(boolean medicationSelected) {
        isMedicationSelected = medicationSelected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes id, isSelected, createdAt and updatedAt first. These four fields
        // follow in the order the Parcel constructor reads them, with published as a 0 or 1 byte.
        super.writeToParcel(dest, flags);
        dest.writeString(this.drugName);
        dest.writeString(this.dosage);
        dest.writeString(this.comments);
        dest.writeByte((byte) (this.published ? 1 : 0));
    }

    protected Medication(Parcel in) {
        // super(in) must run first so that it consumes the superclass fields before this class
        // reads its own four.
        super(in);
        this.drugName = in.readString();
        this.dosage = in.readString();
        this.comments = in.readString();
        this.published = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Medication> CREATOR = new Creator<Medication>() {
        @Override
        public Medication createFromParcel(Parcel source) {
            return new Medication(source);
        }

        @Override
        public Medication[] newArray(int size) {
            return new Medication[size];
        }
    };
}
