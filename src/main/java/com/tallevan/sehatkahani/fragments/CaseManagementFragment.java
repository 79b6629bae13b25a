/*
 * Manages the medical cases tied to one consultation and feeds them to the CaseTabFragment
 * presenter. The consultation comes from the fragment arguments, and loadConsultation can replace
 * it with the active one from the server before reloading the case list. Listing, creating,
 * updating and closing a case each call onStopPresenter before the request and onStartPresenter
 * once it returns. After a create, update or close, the consultation is re-fetched, so the case
 * list is rebuilt from fresh data. A per-consultation "case created" flag is kept in
 * AppPreferences, so hasActiveCase survives the fragment being recreated.
 */
package com.tallevan.sehatkahani.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.activities.ChatMessageActivity;
import com.tallevan.sehatkahani.entities.CaseDetails;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.entities.models.CaseWiseData;
import com.tallevan.sehatkahani.entities.responses.CreateCaseModel;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.listeners.GenericActionListener;
import com.tallevan.sehatkahani.listeners.SingleActionListener;
import com.tallevan.sehatkahani.screens.CaseTabFragment;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.response.ConsultationResponseSK;
import com.tallevan.sehatkahani.service.response.GetCaseResponse;
import com.tallevan.sehatkahani.utils.AppLogger;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tenpearls.android.entities.ErrorResponse;

import app.network.ServiceCall;
import com.tallevan.sehatkahani.service.ServiceCallback;
import app.ui.base.BaseScreen;
import app.view.BaseView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CaseManagementFragment extends BaseFragment implements SingleActionListener {
    private Consultation consultation;
    /**
     * True once a case has been created or updated here; for consultations without an appointment
     * it is restored from AppPreferences in onCreateView.
     */
    private boolean caseCreated;
    String caseId;
    String doctorId;
    String patientId;
    private GenericActionListener listener;
    CaseWiseData selectedCase;
    /**
     * Static, so it is shared by every instance and counts each successful create or update for
     * the whole process.
     */
    public static int createdCount = 0;
    /**
     * Set when a "select first case" is requested; it stays true until the posted runnable runs
     * while the fragment is added.
     */
    private boolean refreshPending = false;

    private Handler handler = new Handler();

    public CaseManagementFragment() {
    }

    /**
     * Consultations with an appointment carry the case under the appointment detail; otherwise the
     * case sits on the consultation itself.
     */
    private CaseDetails getCaseDetails() {
        CaseDetails caseDetails;
        if (consultation.getAppointmentDetail() == null) {
            caseDetails = consultation.getCaseDetail();
        } else {
            caseDetails = consultation.getAppointmentDetail().getCaseDetail();
        }
        return caseDetails;
    }

    /**
     * Builds the list handed to the presenter. With a linked case, data [A, B, C] and case id B
     * gives [B(selected copy), A, C]. With no linked case, it gives [empty placeholder, A, B, C].
     */
    private void populateCases(List<CaseWiseData> data) {
        ArrayList<CaseWiseData> caseList = new ArrayList<>();
        CaseWiseData selected = null;
        CaseDetails caseDetails = getCaseDetails();
        if (caseDetails != null) {
            // The consultation's own case goes first, marked as selected
            for (CaseWiseData caseWiseData : data) {
                if (caseWiseData.getId().equals(caseDetails.getCaseId())) {
                    selectedCase = caseWiseData;
                    // A new CaseWiseData flagged true is added rather than the server object,
                    // while selectedCase keeps the server object.
                    caseList.add(new CaseWiseData(caseWiseData.getCaseNumber(), caseWiseData.getId(), true));
                    selected = caseWiseData;
                }
            }
            if (selected != null) {
                // This changes the caller's list, so the matched case is not listed a second time
                // by addAll below.
                data.remove(selected);
            }
            caseList.addAll(data);
            ((CaseTabFragment) presenter).setCases(caseList);
        } else {
            caseList.add(CaseWiseData.empty());
            caseList.addAll(data);
            ((CaseTabFragment) presenter).setCases(caseList);
        }

    }

    /**
     * The fetched consultation is written back into the arguments, so a later onCreateView reads
     * the fresh one instead of the stale bundle value.
     */
    private void loadConsultation() {
        onStopPresenter();
        ServiceCall<ConsultationResponseSK> call = ((ServiceFactory) service).getConsultationService().fetchActiveConsultation();
        call.enqueue(new ServiceCallback<ConsultationResponseSK>(this) {
            @Override
            protected void onSuccess(ConsultationResponseSK response, int statusCode) {
                onStartPresenter();
                consultation = response.getConsultation();
                getArguments().putParcelable("consultation", consultation);
                // Cases are only loaded after the consultation arrives, because populateCases
                // matches against its case id.
                loadUserCases();

            }

            @Override
            protected void onFailure(ErrorResponse response, int statusCode) {
                onStartPresenter();
                showError(response.getMessage(), statusCode);
            }

        });
    }

    /**
     * A null caseWiseData creates a new case; otherwise the existing case with that id is linked
     * to this consultation and updated.
     */
    public void createCase(CaseWiseData caseWiseData) {

        String consultationId = String.valueOf(consultation.getId());
        // An appointment id of 0 means there is no appointment, so it is sent as null rather than
        // "0".
        String appointmentId = consultation.getAppointmentId() != 0 ? String.valueOf(consultation.getAppointmentId()) : null;
        String caseId = caseWiseData != null ? caseWiseData.getId() : null;
        this.caseId = caseId;
        CreateCaseModel cc = new CreateCaseModel(consultation.getPatientData().getId(), consultation.getDoctorData().getId(), consultationId, caseId,
                appointmentId);
        onStopPresenter();
        createService().getCaseService().CreateNewCase(cc)
                .enqueue(new ServiceCallback<Void>(this) {
                    @Override
                    protected void onSuccess(Void response, int statusCode) {
                        onStartPresenter();

                        AppLogger.logDebug("res", AppUtils.toJson(response) + "");
                        showToast(caseWiseData == null ? "Case created successfully ..." : "Case updated successfully...");
                        // Re-fetching the consultation also reloads and reselects the cases
                        // through loadUserCases.
                        loadConsultation();
                        createdCount++;
                        CaseManagementFragment.this.caseId = caseId;
                        caseCreated = true;
                        // Persisting the flag under the consultation id lets onCreateView restore
                        // it when the fragment is rebuilt.
                        AppPreferences.saveCaseStatus(consultation.getId(), caseCreated);

                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        onStartPresenter();
                        showError(response.getMessage(), statusCode);

                    }

                });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Assumes the "consultation" argument is present; every later method reads this field.
        consultation = getArguments().getParcelable("consultation");
        doctorId = consultation.getDoctorData().getId();
        patientId = consultation.getPatientData().getId();
        int appointmentId = consultation.getAppointmentId();
        // The persisted flag is only used when there is no appointment, since hasActiveCase is
        // already true when an appointment exists.
        if (consultation.getAppointmentDetail() == null) {
            if (AppPreferences.getCaseStatusFlag(consultation.getId()) == null) {
                // On the first visit the stored value is null, so the current false is written;
                // later visits restore the saved value.
                AppPreferences.saveCaseStatus(consultation.getId(), caseCreated);

            } else {
                caseCreated = AppPreferences.getCaseStatusFlag(consultation.getId());

            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The query map carries the consultation's patient id.
     */
    public void loadUserCases() {
        HashMap<String, String> map = new HashMap<>();
        map.put("doctorId", consultation.getPatientData().getId());
        onStopPresenter();
        createService().getCaseService().GetUserCases(map)
                .enqueue(new ServiceCallback<GetCaseResponse>(this) {
                    @Override
                    protected void onSuccess(GetCaseResponse response, int statusCode) {

                        onStartPresenter();
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            // Only a 200 status fills the list; other success codes leave the
                            // presenter's cases unchanged.
                            populateCases(response.getcaseslist());


                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        onStartPresenter();
                        showError(response.getMessage(), statusCode);
                    }

                });

    }

    /**
     * Same request as loadUserCases, but the raw list goes to the presenter's case picker without
     * the selected-first reordering.
     */
    public void refreshCases() {
        HashMap<String, String> map = new HashMap<>();
        map.put("doctorId", consultation.getPatientData().getId());
        onStopPresenter();
        createService().getCaseService().GetUserCases(map)
                .enqueue(new ServiceCallback<GetCaseResponse>(this) {
                    @Override
                    protected void onSuccess(GetCaseResponse response, int statusCode) {

                        onStartPresenter();
                        if (statusCode == HttpURLConnection.HTTP_OK) {

                            ((CaseTabFragment) presenter).showCasePicker(response.getcaseslist());


                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        onStartPresenter();
                        showError(response.getMessage(), statusCode);
                    }

                });

    }

    public boolean hasActiveCase() {

        // An appointment counts as an active case even if no case was created in this fragment.
        return caseCreated || consultation.getAppointmentDetail() != null;
    }

    public CaseWiseData getSelectedCase() {

        return selectedCase;
    }

    public void sendMessage(String message) {

        if (getActivity() instanceof ChatMessageActivity)
            ((ChatMessageActivity) getActivity()).sendChatMessage(message);
    }


    public void setListener(GenericActionListener listener) {
        this.listener = listener;
    }

    /**
     * The work is posted to the main handler, so the selection happens after the current message
     * finishes. If the fragment is not added yet, the flag stays set and onResume posts again.
     */
    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
            handler.post(()->{
                // Runs only when the fragment is ready and a refresh is still requested
                if(isAdded()&&this.refreshPending){
                    this.refreshPending =false;
                    ((CaseTabFragment) presenter).selectFirstCase();
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshPending) {
            // Re-posts a request that could not run earlier because the fragment was not attached.
            setRefreshPending(true);
        }
    }

    public void closeCase(String caseId, String remarks) {

        HashMap<String, String> map = new HashMap<>();
        map.put("caseId", caseId);
        map.put("status", "close");
        map.put("remarks", remarks);
        onStopPresenter();
        createService().getCaseService().UpdateCaseStatus(map)
                .enqueue(new ServiceCallback<Void>(this) {
                    @Override
                    protected void onSuccess(Void response, int statusCode) {
                        // onStartPresenter is not called here; the loadConsultation callbacks call
                        // it when that request finishes.
                        loadConsultation();
                        // Removes the persisted created-case flag for this consultation so that a
                        // new case can be made.
                        AppPreferences.clearCaseStatusIfMatches(consultation.getId());
                        AppLogger.logDebug("close", caseId + "");



                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        onStartPresenter();
                        showError(response.getMessage(), statusCode);
                    }

                });
    }

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new CaseTabFragment(view);
    }

    /**
     * Checks whether the consultation's linked case is still among the user's cases. If it is,
     * listener.onStop2 is called; if it is not, or there is no linked case, listener.onStart2 is
     * called.
     */
    @Override
    public void onAction() {
        CaseDetails caseDetails;
        if (consultation.getAppointmentDetail() == null) {
            caseDetails = consultation.getCaseDetail();
        } else {
            caseDetails = consultation.getAppointmentDetail().getCaseDetail();
        }
        if(caseDetails!=null) {

            HashMap<String, String> map = new HashMap<>();
            map.put("doctorId", consultation.getPatientData().getId());
            onStopPresenter();
            createService().getCaseService().GetUserCases(map)
                    .enqueue(new ServiceCallback<GetCaseResponse>(this) {
                        @Override
                        protected void onSuccess(GetCaseResponse response, int statusCode) {

                            onStartPresenter();
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                for (CaseWiseData caseWiseData : response.getcaseslist()) {
                                    if (caseWiseData.getId().equals(caseDetails.getCaseId())) {
                                        listener.onStop2();
                                        // Returns right after the first match, so onStart2 is not
                                        // called as well.
                                        return;
                                    }
                                }
                                listener.onStart2();


                            }
                        }

                        @Override
                        protected void onFailure(ErrorResponse response, int statusCode) {
                            onStartPresenter();
                            showError(response.getMessage(), statusCode);
                        }

                    });
        }
        else {
            listener.onStart2();
        }
    }
}
