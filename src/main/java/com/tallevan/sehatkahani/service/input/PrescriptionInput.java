/*
 * Request model for a prescription on a consultation: publish flag, ids, diagnoses and
 * medications, and lists of medication and diagnosis ids to delete. @SerializedName maps field
 * names to JSON keys, for example isPublish to "publish" and medication to "medications", when
 * Gson serializes the object by reflection. getJson itself returns an empty object.
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import app.network.model.BaseModel;

import java.util.ArrayList;

public class PrescriptionInput extends BaseModel {

    /**
     * Starts as false, so the prescription is unpublished unless setPublish(true) is called.
     */
    @SerializedName("publish")
    private boolean isPublish = false;

    @SerializedName("id")
    private int id;
    @SerializedName("consultationId")
    private int consultationId;
    /**
     * The setters store the lists they are given without copying them, so later changes the caller
     * makes to those lists appear when the object is serialized.
     */
    @SerializedName("diagnosis")
    private ArrayList<DiagnosisInput> diagnoses;
    @SerializedName("medications")
    private ArrayList<MedicationInput> medication;
    @SerializedName("deleteMedicationIds")
    private ArrayList<Integer> deleteMedicationIds;
    @SerializedName("deleteDiagnosisIds")
    private ArrayList<Integer> deleteDiagnosisIds;

    @Override
    public JsonElement getJson() {
        JsonObject jsonObject = new JsonObject();
        return jsonObject;
    }

    public boolean isPublish() {
        return isPublish;
    }

    public void setConsultationId(int consultationId) {
        this.consultationId = consultationId;
    }

    public void setDeleteDiagnosisIds(ArrayList<Integer> deleteDiagnosisIds) {
        this.deleteDiagnosisIds = deleteDiagnosisIds;
    }

    public void setDeleteMedicationIds(ArrayList<Integer> deleteMedicationIds) {
        this.deleteMedicationIds = deleteMedicationIds;
    }

    public void setDiagnoses(ArrayList<DiagnosisInput> diagnosis) {
        this.diagnoses = diagnosis;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMedication(ArrayList<MedicationInput> medications) {
        this.medication = medications;
    }

    public void setPublish(boolean publish) {
        isPublish = publish;
    }
}
