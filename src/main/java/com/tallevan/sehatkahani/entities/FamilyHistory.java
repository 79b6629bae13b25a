/*
 * Extends the patient past-history entry with a disease and the relation it applies to, both
 * filled by Gson. Its parcel form delegates entirely to PatientPastHistory: writeToParcel and the
 * Parcel constructor add nothing of their own, so disease and relation are not carried across.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FamilyHistory extends PatientPastHistory implements Parcelable {
    @SerializedName("disease")
    private Disease disease;
    @SerializedName("relation")
    private Relation relation;

    public FamilyHistory() {
    }

    public Disease getDisease() {
        return disease;
    }

    public Relation getRelation() {
        return relation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected FamilyHistory(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A CREATOR of its own makes unparceling yield a FamilyHistory rather than the superclass
     * type.
     */
    public static final Creator<FamilyHistory> CREATOR = new Creator<FamilyHistory>() {
        @Override
        public FamilyHistory createFromParcel(Parcel source) {
            return new FamilyHistory(source);
        }

        @Override
        public FamilyHistory[] newArray(int size) {
            return new FamilyHistory[size];
        }
    };
}
