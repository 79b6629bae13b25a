/*
 * Links a diagnosis to a prescription. Gson fills id, published and the nested diagnosis, while
 * prescriptionId, diagnosisId, isDeleted and draft also have setters. The parcel form carries the
 * six scalar fields in a fixed order and leaves the nested Diagnose out. Diagnose exposes the
 * diagnosis label as its first lookup detail's value.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallevan.sehatkahani.entities.base.BaseEntity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class DiagnoseDiseases extends BaseEntity implements Parcelable {
    @SerializedName("id")
    private int id;

    private int prescriptionId;
    private int diagnosisId;
    private String isDeleted;

    public void setDiagnosisId(int diagnosisId) {
        this.diagnosisId = diagnosisId;
    }

    private String draft;

    @SerializedName("published")
    private boolean published;

    /**
     * Not written to the parcel, so it is null on an instance restored from one.
     */
    @SerializedName("diagnosis")
    private Diagnose diagnose;

    public Diagnose getDiagnose() {
        return diagnose;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPrescriptionId() {
        return prescriptionId;
    }

    public void setPrescriptionId(int prescriptionId) {
        this.prescriptionId = prescriptionId;
    }

    public int getDiagnosisId() {
        return diagnosisId;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    @Override
    public void loadJson(JsonElement jsonElement) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must mirror the Parcel constructor's read order; published travels as a
        // single byte, 1 for true and 0 for false.
        dest.writeInt(this.id);
        dest.writeInt(this.prescriptionId);
        dest.writeInt(this.diagnosisId);
        dest.writeString(this.isDeleted);
        dest.writeString(this.draft);
        dest.writeByte((byte) (this.published ? 1 : 0));
    }

    public DiagnoseDiseases() {
    }

    protected DiagnoseDiseases(Parcel in) {
        this.id = in.readInt();
        this.prescriptionId = in.readInt();
        this.diagnosisId = in.readInt();
        this.isDeleted = in.readString();
        this.draft = in.readString();
        // Any non-zero byte reads back as true.
        this.published = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DiagnoseDiseases> CREATOR = new Parcelable.Creator<DiagnoseDiseases>() {
        @Override
        public DiagnoseDiseases createFromParcel(Parcel source) {
            return new DiagnoseDiseases(source);
        }

        @Override
        public DiagnoseDiseases[] newArray(int size) {
            return new DiagnoseDiseases[size];
        }
    };

    /**
     * Declared as a non-static inner class, so outside code can only create it through an
     * enclosing DiagnoseDiseases instance.
     */
    public class Diagnose {
        @SerializedName("id")
        private Long id;

        public Long getId() {
            return id;
        }

        @SerializedName("lookupDetails")
        private LookupDetails[] lookupDetails;

        public LookupDetails[] getLookupDetails() {
            return lookupDetails;
        }

        /**
         * Assumes lookupDetails is non-null and has at least one entry, and returns the first
         * entry's value; an empty array throws ArrayIndexOutOfBoundsException and a null one
         * throws NullPointerException.
         */
        public String getValue() {
            return lookupDetails[0].getValue();
        }
    }
}
