/*
 * Collects a patient's medication, physical-activity and social-activity history into one shared
 * list for a LifestyleHistoryScreen. loadMedications shows the loader and starts a chain in which
 * each successful request stores its total count, appends its items and only then starts the next
 * request, so the three run strictly in order. A failure at any step ends the chain, hides the
 * loader, shows the error and shows the list gathered so far. For a user who is not a patient,
 * each path gets "/patient/" plus the consultation's patient id. A static instance lets other code
 * reach the same fragment.
 */
package com.tallevan.sehatkahani.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.activities.MedicalLifestyleHistoryListActivity;
import com.tallevan.sehatkahani.entities.ActivityPhysicalSocial;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.LifestyleHistoryScreen;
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

public class LifestyleHistoryFragment extends BaseFragment {

    /**
     * Set by getInstance and cleared in onDestroy only while it still refers to this object.
     */
    private static LifestyleHistoryFragment instance;
    /**
     * Created in onCreateView, so loadMedications must run after the view exists; entries of all
     * three kinds are mixed here in request order.
     */
    private ArrayList<Object> historyItems;
    /**
     * Keys are "medications", "physical" and "social", each holding the total the server reports
     * rather than the number of items appended.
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
    public static LifestyleHistoryFragment getInstance() {
        if (instance == null) {
            instance = new LifestyleHistoryFragment();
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
        return new LifestyleHistoryScreen(view);
    }

    public void loadMedications() {
        presenter.showProgress();

        // For a patient the path stays "medications"; for another user with patient id 42 it
        // becomes "medications/patient/42".
        String medicationPath = "medications";
        if (!SessionManager.getInstance().isPatient()) {
            medicationPath += "/patient/{id}";
            medicationPath = medicationPath.replace("{id}", getPatientId());
        }

        ((ServiceFactory) service).getPatientMedicalHistoryService().getMedication(medicationPath, pageSize, offset).enqueue(new ServiceCallback<PatientPastHistoryListResponse<Medication>>(this) {
            @Override
            protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                // Count and items are recorded before the next step is started, so later steps add
                // to the same list.
                counts.put("medications", response.getTotalCount());
                historyItems.addAll(response.getPatientPastHistory());
                loadPhysicalActivity();
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                presenter.hideProgress();
                showError(error.getMessage(), statusCode);
                ((LifestyleHistoryScreen) presenter).showList();
            }
        });
    }

    private void loadPhysicalActivity() {
        // Physical and social activity share the "life-styles" path and differ only by the type
        // string passed with the request.
        String medicationPath = "life-styles";
        if (!SessionManager.getInstance().isPatient()) {
            medicationPath += "/patient/{id}";
            medicationPath = medicationPath.replace("{id}", getPatientId());
        }

        ((ServiceFactory) service).getPatientMedicalHistoryService().getActivityPS(medicationPath, "physical", pageSize, offset).enqueue(new ServiceCallback<PatientPastHistoryListResponse<ActivityPhysicalSocial>>(this) {
            @Override
            protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                counts.put("physical", response.getTotalCount());
                historyItems.addAll(response.getPatientPastHistory());
                loadSocialActivity();
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                presenter.hideProgress();
                showError(error.getMessage(), statusCode);
                ((LifestyleHistoryScreen) presenter).showList();
            }
        });
    }

    private void loadSocialActivity() {
        String medicationPath = "life-styles";
        if (!SessionManager.getInstance().isPatient()) {
            medicationPath += "/patient/{id}";
            medicationPath = medicationPath.replace("{id}", getPatientId());
        }

        ((ServiceFactory) service).getPatientMedicalHistoryService().getActivityPS(medicationPath, "social", pageSize, offset).enqueue(new ServiceCallback<PatientPastHistoryListResponse<ActivityPhysicalSocial>>(this) {
            @Override
            protected void onSuccess(PatientPastHistoryListResponse response, int statusCode) {
                // Last step, so the loader is hidden and the list is shown here. On failure the
                // list is still shown with what was collected.
                presenter.hideProgress();
                counts.put("social", response.getTotalCount());
                historyItems.addAll(response.getPatientPastHistory());
                ((LifestyleHistoryScreen) presenter).showList();
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                presenter.hideProgress();
                showError(error.getMessage(), statusCode);
                ((LifestyleHistoryScreen) presenter).showList();
            }
        });
    }

    /**
     * Returns the live list, so a caller sees items added by responses that arrive later.
     */
    public ArrayList<Object> getHistoryItems() {
        return historyItems;
    }

    public HashMap<String, Integer> getCounts() {
        return counts;
    }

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
