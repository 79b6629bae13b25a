/*
 * Manages the prescription of one consultation, which is read from the fragment arguments in
 * onCreateView. Service calls read the consultation's id, so they must not run before
 * onCreateView. Saving inserts a new prescription when none has been loaded and updates the loaded
 * one otherwise. A successful insert or update, an AddPrescriptionActivity result of RESULT_OK, or
 * a "prescriptionPublished" local broadcast reloads the prescription. A reload stores it in the
 * field, on the consultation, and on the session consultation when one exists, and asks
 * PrescriptionView to redraw. The fragment is its own LoadingView, so showing and hiding loading
 * also start and stop the presenter.
 */
package com.tallevan.sehatkahani.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.activities.AddPrescriptionActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.entities.Prescription;
import com.tallevan.sehatkahani.entities.responses.LookupResponse;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.PrescriptionView;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.input.PrescriptionInput;
import com.tallevan.sehatkahani.service.response.PrescriptionResponse;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import app.ui.base.BaseScreen;
import app.view.BaseView;
import app.view.LoadingView;

import java.util.ArrayList;

public class PrescriptionFragment2 extends BaseFragment implements LoadingView {

    /**
     * Null until loadPrescription succeeds; whether it is set decides between update and insert in
     * savePrescription.
     */
    private Consultation consultation;
    private Prescription prescription;
    /**
     * Request code shared by both AddPrescriptionActivity launches, so onActivityResult reloads after either one
     * returns RESULT_OK.
     */
    private static int addPrescriptionRequestCode = 10012;

    /**
     * Reloads on any intent matching the filter registered in onCreate; the intent's contents are
     * not read.
     */
    private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPrescription();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be present and carry a "consultation" parcelable; otherwise
        // getArguments() is null and this throws, or the field stays null and later service calls
        // fail on its id.
        consultation = getArguments().getParcelable("consultation");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate, so broadcasts stop reaching this fragment
        // after onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(publishReceiver);
        super.onDestroy();
    }

    @Override
    protected BaseScreen createPresenter(BaseView owner) {
        return new PrescriptionView(owner);
    }

    /**
     * Calls onStartPresenter after every setLoading call, whatever the flag; hideLoading is paired
     * with onStopPresenter.
     */
    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        onStartPresenter();
    }


    /**
     * The passed input is used only on the update path; insertPrescription builds its own input
     * instead.
     */
    public void savePrescription(PrescriptionInput input) {

        if (prescription != null) {
            updatePrescription3(input);
        } else
            insertPrescription();
    }

    /**
     * Sends the consultation id, the view's diagnosis inputs and an empty medication list; on
     * success it toasts, reloads and disables the publish button.
     */
    private void insertPrescription() {
        PrescriptionInput input = new PrescriptionInput();
        input.setConsultationId(consultation.getId());
        input.setDiagnoses(((PrescriptionView) presenter).getDiagnosisInputs());
        input.setMedication(new ArrayList<>());
        ((ServiceFactory) this.service)
                .getPrescriptionService()
                .addPrescription(input)
                .enqueue(new ServiceCallback<PrescriptionResponse>(this, this) {
                    @Override
                    protected void onSuccess(PrescriptionResponse data, int statusCode) {
                        showToast(getString(R.string.prescription_inserted));
                        loadPrescription();
                        ((PrescriptionView) presenter).setPublishButtonState(false);
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    /**
     * Updates by the loaded prescription's id, then reloads. If the input was a publish, the
     * publish button is hidden; otherwise it is disabled after the update toast.
     */
    private void updatePrescription3(PrescriptionInput input) {
        ((ServiceFactory) this.service)
                .getPrescriptionService()
                .updatePrescription(prescription.getId(), input)
                .enqueue(new ServiceCallback<PrescriptionResponse>(this, this) {
                    @Override
                    protected void onSuccess(PrescriptionResponse data, int statusCode) {
                        loadPrescription();
                        if (input.isPublish()) {
                            showToast(getString(R.string.msg_prescription_shared));
                            ((PrescriptionView) presenter).hidePublishButton();
                        } else {
                            showToast(getString(R.string.prescription_updated));
                            ((PrescriptionView) presenter).setPublishButtonState(false);
                        }

                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        // A failure whose message equals the invalid_id string gets the drop-down
                        // error toast instead of the server message.
                        if(errorResponse.getMessage().equals(getString(R.string.invalid_id))) {
                            showToast(getString(R.string.error_msg_drop_down));
                        }else {
                            showError(errorResponse.getMessage(), statusCode);
                        }
                    }
                });

    }


    public Consultation getConsultation() {
        return consultation;
    }

    /**
     * Passes null as the loading view for this call; the fetched lookups go straight to the view.
     */
    public void loadDiagnosisLookups() {
        ((ServiceFactory) this.service)
                .getLookupService()
                .getLooks("diagnosis")
                .enqueue(new ServiceCallback<LookupResponse>(this, null) {
                    @Override
                    protected void onSuccess(LookupResponse data, int statusCode) {
                        ((PrescriptionView) presenter).setLookupData(data.getLookups());
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        onStopPresenter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both AddPrescriptionActivity launches use this request code; a cancelled result, or any
        // other request, is ignored.
        if (requestCode == addPrescriptionRequestCode && resultCode == Activity.RESULT_OK) {
            loadPrescription();
            ((PrescriptionView) presenter).setPublishButtonState(false);
        }
    }

    public Prescription getPrescription3() {
        return prescription;
    }

    /**
     * On success the field is set before the view is told to redraw, so the view can read the new
     * prescription through getPrescription3; the consultation and the session copy are then
     * updated to match.
     */
    public void loadPrescription() {
        ((ServiceFactory) this.service)
                .getPrescriptionService()
                .getPrescription(consultation.getId())
                .enqueue(new ServiceCallback<PrescriptionResponse>(this, this) {
                    @Override
                    protected void onSuccess(PrescriptionResponse data, int statusCode) {
                        prescription = data.getPrescription();
                        ((PrescriptionView) presenter).loadPrescription();
                        consultation.setPrescription(prescription);
                        if (SessionPreferences.getInstance().getConsultation() != null)
                            SessionPreferences.getInstance().getConsultation().setPrescription(prescription);
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    /**
     * Passes the view's pending diagnosis and medication deletion ids together with the current
     * prescription, which is null when none has been loaded.
     */
    public void openAddPrescription() {
        Intent intent = new Intent(getActivity(), AddPrescriptionActivity.class);
        intent.putExtra("consultation", consultation);
        intent.putExtra("keyDiagnosis", ((PrescriptionView) presenter).getDiagnosisInputs());
        intent.putExtra("keyPrescriptionArray", ((PrescriptionView) presenter).getDeleteDiagnosisIds());
        intent.putExtra("keyDeleteMedicationArray", ((PrescriptionView) presenter).getDeleteMedicationIds());
        intent.putExtra("keyPrescription", prescription);
        startActivityForResult(intent, addPrescriptionRequestCode);
    }

    /**
     * Like openAddPrescription, but it also sends the medication to edit and omits the medication
     * deletion ids.
     */
    public void openEditMedication(Medication medication) {
        Intent intent = new Intent(getActivity(), AddPrescriptionActivity.class);
        intent.putExtra("consultation", consultation);
        intent.putExtra("keyDiagnosis", ((PrescriptionView) presenter).getDiagnosisInputs());
        intent.putExtra("keyPrescription", prescription);
        intent.putExtra("keyPrescriptionArray", ((PrescriptionView) presenter).getDeleteDiagnosisIds());
        intent.putExtra("keyMedication", medication);
        startActivityForResult(intent, addPrescriptionRequestCode);
    }


    /**
     * Registration here pairs with the unregistration in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity() must be non-null here for the registration to run.
        super.onCreate(savedInstanceState);
        //register receiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(publishReceiver, new IntentFilter("prescriptionPublished"));
    }
}
