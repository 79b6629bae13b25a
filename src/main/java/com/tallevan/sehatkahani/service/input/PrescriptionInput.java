package com.tallevan.sehatkahani.service.input;

import e.d.b.l_2;
import e.d.b.o;
import e.d.b.y.c_2;
import app.network.model.BaseModel;

import java.util.ArrayList;

/**
 * Prescription sent through reflection on its annotated field names.
 */
public class PrescriptionInput extends BaseModel {

    @c_2("publish")
    private boolean isPublish = false;

    @c_2("id")
    private int id;
    @c_2("consultationId")
    private int consultationId;
    /**
     * The Java name differs from the JSON key "diagnosis".
     */
    @c_2("diagnosis")
    private ArrayList<DiagnosisInput> diagnoses;
    @c_2("medications")
    private ArrayList<MedicationInput> medication;
    @c_2("deleteMedicationIds")
    private ArrayList<Integer> deleteMedicationIds;
    @c_2("deleteDiagnosisIds")
    private ArrayList<Integer> deleteDiagnosisIds;

    /**
     * Returns an empty object, so the annotated fields are the only body.
     */
    @Override
    public l_2 getJson() {
        o jsonObject = new o();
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
