/*
 * Pages pending consultations, 30 per page, into a ConsultationListScreen and updates the
 * status of one selected consultation. A local receiver for "consultationCreated" is registered in
 * onCreate and removed in onDestroyView, and it asks the presenter to refresh. The isFetching
 * flag drops repeat broadcasts until the current load's callback clears it.
 * setSelectedConsultation has to be called before updateStatus, because updateStatus reads the
 * selected consultation's id.
 */
package com.tallevan.sehatkahani.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.ConsultationListScreen;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.response.ConsultationListResponse;
import com.tallevan.sehatkahani.service.response.SuccessResponse;
import app.view.BaseView;
import app.ui.base.BaseScreen;
import com.tenpearls.android.entities.ErrorResponse;

import java.util.ArrayList;

public class PendingConsultationsFragment extends BaseFragment {
    /**
     * Created empty in onCreate. This class only reads it, through the emptiness check and the
     * getter.
     */
    private ArrayList<Consultation> consultations;

    /**
     * Set true only by the receiver and cleared in both load callbacks. Loads started by other
     * callers never set it.
     */
    private boolean isFetching = false;

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver lives as long as the fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A second broadcast that arrives while a load is still outstanding is dropped, not
            // queued.
            if (isFetching) {
                return;
            }
            isFetching = true;
            reloadList();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        return new ConsultationListScreen(baseView);
    }

    /**
     * Requests the "Pending" status, 30 per page. A non-empty page is shown. An empty or null page
     * shows the empty state only when the consultations list is empty.
     */
    public void loadPendingConsultations(final int currentPage) {
        ((ServiceFactory) service).getConsultationService()
                .fetchPendingConsultations("Pending",
                        30, currentPage)
                .enqueue(new ServiceCallback<ConsultationListResponse>(this) {
                    @Override
                    protected void onSuccess(ConsultationListResponse response, int statusCode) {
                        isFetching = false;

                        // Example: if a later page comes back empty while consultations already
                        // holds entries, nothing is shown and the list stays as it was.
                        if (response.getConsultations() != null && response.getConsultations().size() > 0) {
                            ((ConsultationListScreen) presenter).showConsultations(response.getConsultations());
                        } else if (consultations.size() == 0) {
                            ((ConsultationListScreen) presenter).showEmptyState();
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        isFetching = false;
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    public ArrayList<Consultation> getConsultations() {
        return consultations;
    }

    /**
     * Delegates to the presenter's refresh. Both the receiver and a rejected status update go
     * through here.
     */
    public void reloadList() {
        ((ConsultationListScreen) presenter).refreshConsultations();
    }

    private Consultation selectedConsultation;

    public void setSelectedConsultation(Consultation consultation) {
        this.selectedConsultation = consultation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consultations = new ArrayList<>();
        Bundle bundle = getArguments();
        if (getBaseActivity().getSupportActionBar() != null && bundle != null &&
                bundle.containsKey("title")) {
            getBaseActivity().getSupportActionBar().setTitle(bundle.getString("title"));
        }
        // Registered after consultations has been created, so a broadcast arriving right away
        // finds the list ready.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver,
                new IntentFilter("consultationCreated"));
    }

    /**
     * Shows progress, then sends the selected consultation's id with the new status.
     */
    public void updateStatus(final String status) {
        presenter.showProgress();
        ((ServiceFactory) service).getConsultationService()
                .updateConsultationStatus(
                        selectedConsultation.getId(),
                        status)
                .enqueue(new ServiceCallback<SuccessResponse>(this) {
                    @Override
                    protected void onSuccess(SuccessResponse response, int statusCode) {
                        // "Rejected" reloads the list and hides progress. Any other status asks
                        // the host, which must be a MainActivity, to refresh the active
                        // consultation, and progress is left to that path.
                        if (status.equals("Rejected")) {
                            reloadList();
                            presenter.hideProgress();
                        } else {
                            ((MainActivity) getContext()).refreshActiveConsultation();
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        presenter.hideProgress();
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }
}
