/*
 * Screen that creates or edits a prescription for a consultation. readIntentExtras loads the
 * consultation, the diagnosis inputs, an optional existing prescription, the ids to delete and an
 * optional medication from the launching Intent. savePrescription and saveDraft choose between an
 * add call and an update call on the prescription service, each built as a PrescriptionInput.
 * Success on either call finishes with RESULT_OK. The failures differ: a failed add finishes with
 * RESULT_CANCELED, while a failed update keeps the screen open and re-enables the fragment's
 * buttons.
 */
package com.tallevan.sehatkahani.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.ui.base.BaseScreen;
import app.view.BaseView;
import app.view.LoadingView;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.entities.Prescription;
import com.tallevan.sehatkahani.screens.AddPrescriptionFragment;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.input.DiagnosisInput;
import com.tallevan.sehatkahani.service.input.MedicationInput;
import com.tallevan.sehatkahani.service.input.PrescriptionInput;
import com.tallevan.sehatkahani.service.response.PrescriptionResponse;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import java.util.ArrayList;
import java.util.Iterator;

public class AddPrescriptionActivity extends BaseActivity implements LoadingView {
    private Consultation consultation;
    private Prescription prescription;
    /**
     * Records whether the Intent carried "keyMedication", so hasMedication can tell a passed
     * medication from the empty default made in readIntentExtras.
     */
    private boolean hasMedicationExtra;
    private ArrayList<DiagnosisInput> diagnosisInputs;
    private ArrayList<Integer> deleteDiagnosisIds;
    private ArrayList<Integer> deleteMedicationIds;
    private Medication medication;

    /**
     * On the add path no prescription id is set and no delete lists are sent, unlike
     * updatePrescription.
     */
    private void addPrescription(ArrayList<Medication> medications, boolean publish) {
        PrescriptionInput input = new PrescriptionInput();
        // consultation comes from the Intent; if that extra is absent, this dereference throws.
        input.setConsultationId(this.consultation.getId());
        input.setPublish(publish);
        input.setMedication(this.toMedicationInputs(medications));
        input.setDiagnoses(this.diagnosisInputs);
        ((ServiceFactory) this.initializer).getPrescriptionService().addPrescription(input).enqueue(new ServiceCallback<PrescriptionResponse>(this, this) {
            @Override
            protected void onSuccess(PrescriptionResponse response, int code) {
                AddPrescriptionActivity.this.setScreenTitle(AddPrescriptionActivity.this.getString(R.string.prescription_inserted));
                AddPrescriptionActivity.this.finishWithSuccess();
            }

            @Override
            protected void onFailure(ErrorResponse response, int code) {
                AddPrescriptionActivity.this.showError(response.getMessage(), code);
                // A failed add shows the error and then closes the screen with RESULT_CANCELED.
                AddPrescriptionActivity.this.finishWithFailure();
            }
        });
    }

    /**
     * onCreate calls this right after super.onCreate and before the presenter is shown. List
     * extras that are missing leave their fields null, and those nulls are passed into the inputs
     * unchanged.
     */
    private void readIntentExtras() {
        this.consultation = this.getIntent().getParcelableExtra("consultation");
        this.diagnosisInputs = this.getIntent().getParcelableArrayListExtra("keyDiagnosis");
        this.prescription = this.getIntent().getParcelableExtra("keyPrescription");
        this.deleteDiagnosisIds = this.getIntent().getIntegerArrayListExtra("keyPrescriptionArray");
        this.deleteMedicationIds = this.getIntent().getIntegerArrayListExtra("keyDeleteMedicationArray");
        this.hasMedicationExtra = this.getIntent().hasExtra("keyMedication");
        if (this.getIntent().hasExtra("keyMedication")) {
            this.medication = this.getIntent().getParcelableExtra("keyMedication");
        } else {
            // The empty Medication default means getMedication does not return null when no
            // medication was passed.
            this.medication = new Medication();
        }

    }

    private ArrayList<MedicationInput> toMedicationInputs(ArrayList<Medication> medications) {
        ArrayList<MedicationInput> inputs = new ArrayList<>();
        Iterator<Medication> iterator = medications.iterator();

        while(iterator.hasNext()) {
            Medication drug = iterator.next();
            // A blank id maps to null; otherwise the string is parsed, so "42" gives 42. A
            // non-numeric id throws NumberFormatException and stops the save.
            Integer id = TextUtils.isEmpty(drug.getId()) ? null : Integer.parseInt(drug.getId());
            inputs.add(new MedicationInput(id,
            drug.getDrugName(), drug.getDosage(), drug.getComments()));
        }

        return inputs;
    }

    private void finishWithSuccess() {
        // The result code tells an activity that started this one for a result whether the save
        // worked.
        this.setResult(RESULT_OK, (Intent)null);
        this.finish();
    }

    private void finishWithFailure() {
        this.setResult(RESULT_CANCELED, (Intent)null);
        this.finish();
    }

    public Medication getMedication() {
        return this.medication;
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        this.onPresenterReady();
    }

    public boolean hasMedication() {
        return this.hasMedicationExtra;
    }

    /**
     * A draft is saved only for an existing prescription and is always unpublished; with no
     * prescription this does nothing.
     */
    public void saveDraft(ArrayList<Medication> medications) {
        if (this.prescription != null) {
            this.updatePrescription(medications, false);
        }

    }

    /**
     * An existing prescription is updated, otherwise a new one is added; publish is passed through
     * in both cases.
     */
    public void savePrescription(ArrayList<Medication> medications, boolean publish) {
        if (this.prescription != null) {
            this.updatePrescription(medications, publish);
        } else {
            this.addPrescription(medications, publish);
        }

    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        this.onDetach();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before showFromActivity, so getMedication and hasMedication already hold
        // the Intent's values when the presenter is shown.
        this.readIntentExtras();
        ((AddPrescriptionFragment) presenter).showFromActivity();
    }

    @Override
    public BaseScreen createPresenter(BaseView view) {
        return new AddPrescriptionFragment(view);
    }

    /**
     * The update path sends the prescription id both as the call argument and in the body,
     * together with the ids of the diagnoses and medications to delete.
     */
    public void updatePrescription(ArrayList<Medication> medications, boolean publish) {
        PrescriptionInput input = new PrescriptionInput();
        input.setId(this.prescription.getId());
        input.setConsultationId(this.consultation.getId());
        input.setPublish(publish);
        input.setMedication(this.toMedicationInputs(medications));
        input.setDiagnoses(this.diagnosisInputs);
        input.setDeleteDiagnosisIds(this.deleteDiagnosisIds);
        input.setDeleteMedicationIds(this.deleteMedicationIds);
        ((ServiceFactory) this.initializer).getPrescriptionService().updatePrescription(this.prescription.getId(), input).enqueue(new ServiceCallback<PrescriptionResponse>(this, this) {
            @Override
            protected void onSuccess(PrescriptionResponse response, int code) {
                AddPrescriptionActivity.this.setScreenTitle(AddPrescriptionActivity.this.getString(R.string.prescription_updated));
                AddPrescriptionActivity.this.finishWithSuccess();
            }

            @Override
            protected void onFailure(ErrorResponse response, int code) {
                AddPrescriptionActivity.this.showError(response.getMessage(), code);
                ((AddPrescriptionFragment) AddPrescriptionActivity.this.presenter).enableButtons();
            }
        });
    }
}
