/*
 * Extends the shared past-history record with a type id, a treatment flag, a disease and attached
 * medical files, all filled by Gson. Only the type id and the treatment flag are added to the
 * parent's Parcel data.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PastDisease extends PatientPastHistory implements Parcelable {
    public static final Creator<PastDisease> CREATOR = new Creator<PastDisease>() {
        @Override
        public PastDisease createFromParcel(Parcel in) {
            return new PastDisease(in);
        }

        @Override
        public PastDisease[] newArray(int size) {
            return new PastDisease[size];
        }
    };
    @SerializedName("typeId")
    private String typeId;
    @SerializedName("treatment")
    private boolean treatment;
    @SerializedName("disease")
    private Disease disease;
    @SerializedName("medicalFiles")
    private ArrayList<MedicalFiles> medicalFiles;

    /**
     * The parent reads its fields first, matching writeToParcel, which calls super before writing
     * typeId and treatment. disease and medicalFiles are not read here, so they are null after
     * unparceling.
     */
    protected PastDisease(Parcel in) {
        super(in);
        this.typeId = in.readString();
        this.treatment = in.readByte() != 0;
    }

    public Disease getDisease() {
        return disease;
    }

    public ArrayList<MedicalFiles> getMedicalFiles() {
        // Returns a fresh empty list when none is set, so callers can iterate without a null
        // check. Items added to that empty list are not stored on the object.
        if (medicalFiles == null) {
            return new ArrayList<>();
        }
        return medicalFiles;
    }

    public String getTypeId() {
        return typeId;
    }

    public boolean isTreatment() {
        return treatment;
    }

    public void setDisease(Disease disease) {
        this.disease = disease;
    }


    public void setMedicalFiles(ArrayList<MedicalFiles> medicalFiles) {
        this.medicalFiles = medicalFiles;
    }

    public void setTreatment(boolean treatment) {
        this.treatment = treatment;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.typeId);
        dest.writeByte((byte) (this.treatment ? 1 : 0));
    }

}
