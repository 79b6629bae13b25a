/*
 * Holds a prescription for a consultation, with medications and diagnosed diseases filled by Gson,
 * and turns the diagnoses into LookupData rows. loadJson is empty, so the fields come only from
 * Gson or from the Parcel constructor. Only the id, the consultation id and the two lists travel
 * through a Parcel.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallevan.sehatkahani.entities.base.BaseEntity;
import com.tallevan.sehatkahani.entities.models.LookupData;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Prescription extends BaseEntity implements Parcelable {
    /*** Parcelable.Creator Class ***/
    public static final Creator<Prescription> CREATOR = new Creator<Prescription>() {
        @Override
        public Prescription createFromParcel(Parcel source) {
            return new Prescription(source);
        }

        @Override
        public Prescription[] newArray(int size) {
            return new Prescription[size];
        }
    };
    @SerializedName("id")
    private int id;
    @SerializedName("consultationId")
    private int consulationId;
    @SerializedName("patientMedications")
    private ArrayList<Medication> medications;
    @SerializedName("patientDiagnoseDiseases")
    private ArrayList<DiagnoseDiseases> diagnoses;

    @SerializedName("isDraft")
    private boolean isDraft;

    /**
     * The read order mirrors writeToParcel. isDraft is not carried, so it is false after
     * unparceling.
     */
    protected Prescription(Parcel in) {
        this.id = in.readInt();
        this.consulationId = in.readInt();
        this.medications = in.createTypedArrayList(Medication.CREATOR);
        this.diagnoses = in.createTypedArrayList(DiagnoseDiseases.CREATOR);
    }



    public int getConsulationId() {
        return consulationId;
    }



    public ArrayList<DiagnoseDiseases> getDiagnosesDiseases() {
        return diagnoses;
    }

    public int getId() {
        return id;
    }

    public boolean getIsDraft() {
        return isDraft;
    }

    /**
     * Builds one LookupData per diagnosis from the row id as a Long, the diagnose's own id, and
     * then the first lookup detail's value three times. An empty list is returned when diagnoses
     * is null, and each diagnose needs at least one lookup detail.
     */
    public ArrayList<LookupData> getLookUpData() {
        ArrayList<LookupData> data = new ArrayList<>();
        if (diagnoses == null) {
            return data;
        }
        for (DiagnoseDiseases item : diagnoses) {
            data.add(new LookupData(Long.valueOf(item.getId()), item.getDiagnose().getId(), item.getDiagnose().getLookupDetails()[0].getValue()
                    , item.getDiagnose().getLookupDetails()[0].getValue(), item.getDiagnose().getLookupDetails()[0].getValue()));

        }
        return data;
    }


    /**
     * Maps a diagnose id to the id of the DiagnoseDiseases row that holds it, returning the first
     * match or -1 when none matches.
     */
    public int getLookUpDiagonseId(int diagnoseId) {

        for (DiagnoseDiseases item : diagnoses) {
            if (item.getDiagnose().getId() == diagnoseId) {
                return item.getId();
            }

        }
        return -1;
    }

    public ArrayList<Medication> getMedications() {
        return medications;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void loadJson(JsonElement response) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.consulationId);
        dest.writeTypedList(this.medications);
        dest.writeTypedList(this.diagnoses);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
