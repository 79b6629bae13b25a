/*
 * Collects a patient's past medical history into one shared list for a MedicalHistoryFragment
 * presenter: surgical treatments, past diseases, allergies, family disease history and
 * immunizations. loadSurgicalTreatments shows the loader and starts a five-step chain in which
 * each successful request stores its total count, appends its items and only then starts the next,
 * so the steps run strictly in that order. A failure at any step hides the loader, shows the error
 * and calls showMedications with the items gathered so far, and no later step runs. For a user who
 * is not a patient, each path gets "/patient/" plus the consultation's patient id. A static
 * instance lets other code reach the same fragment.
 */
package com.tallevan.sehatkahani.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.activities.MedicalLifestyleHistoryListActivity;
import com.tallevan.sehatkahani.entities.Allergy;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.entities.FamilyHistory;
import com.tallevan.sehatkahani.entities.Immunization;
import com.tallevan.sehatkahani.entities.PastDisease;
import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.MedicalHistoryFragment;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.response.PatientPastHistoryListResponse;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tenpearls.android.entities.ErrorResponse;
import app.ui.base.BaseScreen;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.HashMap;

public class PastHistoryFragment extends BaseFragment {

    /**
     * Set by getInstance and cleared in onDestroy only while it still refers to this object.
     */
    private static PastHistoryFragment instance;
    /**
     * Created in onCreateView, so loadSurgicalTreatments must run after the view exists; entries
     * of all five kinds are mixed here in request order.
     */
    private ArrayList<Object> historyItems;
    /**
     * Keyed by each step's base path, such as "surgical-treatments/details" or "allergies",
     * without the patient suffix; values are the totals the server reports.
     */
    private HashMap<String, Integer> counts = new HashMap<>();
    private Consultation consultation;

    /**
     * Neither offset nor pageSize changes in this class, so every request asks for the first page
     * of five entries.
     */
    private int offset = 0;
    private int pageSize = 5;

    /**
     * Lazily creates one shared fragment; once onDestroy clears the reference, the next call
     * builds a new one.
     */
    public static PastHistoryFragment getInstance() {
        if (instance == null) {
            instance = new PastHistoryFragment();
        }
        return instance;
    }

    /**
     * A patient reads their own id from the stored profile; any other user takes the patient of
     * the "consultation" argument, which must then be set.
     */
    private String getPatientId() {
        String patientId = "";
        if (SessionManager.getInstance().isPatient()) {
            patientId = AppPreferences.getProfileData().getId();
        } else {
            patientId = consultation.getPatientData().getId();
        }
        return patientId;
    }

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new MedicalHistoryFragment(view);
    }

    /**
     * The loader shown here stays up until the immunization step succeeds or any step fails.
     */
    public void loadSurgicalTreatments() {
        presenter.showProgress();
        // For a non-patient with patient id 42 the path becomes
        // "surgical-treatments/details/patient/42".
        String surgicalPath = "surgical-treatments/details";
        if (!SessionManager.getInstance().isPatient()) {
            surgicalPath += "/patient/{id}";
            surgicalPath = surgicalPath.replace("{id}", getPatientId());
        }

        ((ServiceFactory) service).getPatientMedicalHistoryService().getSurgicalTreatment(surgicalPath, pageSize, offset).enqueue(new ServiceCallback<PatientPastHistoryListResponse<SurgicalTreatment>>(this) {
            @Override
            protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                // The key is the base path, not the path with the patient suffix, so lookups stay
                // the same for patients and other users.
                counts.put("surgical-treatments/details", response.getTotalCount());
                historyItems.addAll(response.getPatientPastHistory());
                loadPastDiseases();
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                // Failing at the first step still shows the screen, with whatever historyItems
                // already held.
                presenter.hideProgress();
                showError(error.getMessage(), statusCode);
                ((MedicalHistoryFragment) presenter).showMedications();
            }
        });
    }

    private void loadPastDiseases() {
        // Each later step rebuilds its own path from scratch with the same patient suffix rule.
        String surgicalPath = "past-diseases/details";
        if (!SessionManager.getInstance().isPatient()) {
            surgicalPath += "/patient/{id}";
            surgicalPath = surgicalPath.replace("{id}", getPatientId());
        }

        ((ServiceFactory) service).getPatientMedicalHistoryService().getPastDisease(surgicalPath, pageSize, offset).enqueue(new ServiceCallback<PatientPastHistoryListResponse<PastDisease>>(this) {
            @Override
            protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                counts.put("past-diseases/details", response.getTotalCount());
                historyItems.addAll(response.getPatientPastHistory());
                // Allergies only start after past diseases succeed, so their items follow past
                // diseases in the list.
                loadAllergies();
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                presenter.hideProgress();
                showError(error.getMessage(), statusCode);
                ((MedicalHistoryFragment) presenter).showMedications();
            }
        });
    }

    private void loadAllergies() {
        String surgicalPath = "allergies";
        if (!SessionManager.getInstance().isPatient()) {
            surgicalPath += "/patient/{id}";
            surgicalPath = surgicalPath.replace("{id}", getPatientId());
        }

        ((ServiceFactory) service).getPatientMedicalHistoryService().getAllergy(surgicalPath, pageSize, offset).enqueue(new ServiceCallback<PatientPastHistoryListResponse<Allergy>>(this) {
            @Override
            protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                counts.put("allergies", response.getTotalCount());
                historyItems.addAll(response.getPatientPastHistory());
                loadFamilyHistory();
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                presenter.hideProgress();
                showError(error.getMessage(), statusCode);
                ((MedicalHistoryFragment) presenter).showMedications();
            }
        });
    }

    private void loadFamilyHistory() {
        // "family-disease-histories" is both the request path and the counts key for this step.
        String surgicalPath = "family-disease-histories";
        if (!SessionManager.getInstance().isPatient()) {
            surgicalPath += "/patient/{id}";
            surgicalPath = surgicalPath.replace("{id}", getPatientId());
        }

        ((ServiceFactory) service).getPatientMedicalHistoryService().getFamilyHistory(surgicalPath, pageSize, offset).enqueue(new ServiceCallback<PatientPastHistoryListResponse<FamilyHistory>>(this) {
            @Override
            protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                counts.put("family-disease-histories", response.getTotalCount());
                historyItems.addAll(response.getPatientPastHistory());
                loadImmunizations();
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                presenter.hideProgress();
                showError(error.getMessage(), statusCode);
                ((MedicalHistoryFragment) presenter).showMedications();
            }
        });
    }

    private void loadImmunizations() {
        String surgicalPath = "immunizations";
        if (!SessionManager.getInstance().isPatient()) {
            surgicalPath += "/patient/{id}";
            surgicalPath = surgicalPath.replace("{id}", getPatientId());
        }

        ((ServiceFactory) service).getPatientMedicalHistoryService().getImmunization(surgicalPath, pageSize, offset).enqueue(new ServiceCallback<PatientPastHistoryListResponse<Immunization>>(this) {
            @Override
            protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                // Last step: the loader is hidden, the final count and items are added, and the
                // screen is shown with all five kinds.
                presenter.hideProgress();
                counts.put("immunizations", response.getTotalCount());
                historyItems.addAll(response.getPatientPastHistory());
                ((MedicalHistoryFragment) presenter).showMedications();
            }

            // A failure here hides the loader, shows the error and the items loaded so far.
            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                presenter.hideProgress();
                showError(error.getMessage(), statusCode);
                ((MedicalHistoryFragment) presenter).showMedications();
            }
        });
    }

    /**
     * Returns the live list, so a caller sees items added by responses that arrive later.
     */
    public ArrayList<Object> getHistoryItems() {
        return historyItems;
    }

    /**
     * Returns the live map; a step that failed or never ran leaves its key absent.
     */
    public HashMap<String, Integer> getCounts() {
        return counts;
    }

    /**
     * Clears the static reference only when it refers to this object, so a newer instance stays
     * reachable.
     */
    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Opens the history list with the resolved patient id and the given title; needs an attached
     * activity.
     */
    public void openHistoryList(String title) {
        Intent intent = new Intent(getActivity(), MedicalLifestyleHistoryListActivity.class);
        intent.putExtra("patientId", getPatientId());
        intent.putExtra("title", title);
        getActivity().startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The consultation is read and the list recreated each time the view is built, so a
        // rebuilt view starts from an empty item list.
        consultation = getArguments().getParcelable("consultation");
        historyItems = new ArrayList<>();

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
