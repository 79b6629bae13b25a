/*
 * Shows the user's pending consultation and lets them cancel it. fetchPendingConsultation asks the
 * consultation service for Pending consultations, keeps the first one, and tells the
 * ConsultationRequestPresenter to show it or to show the canceled state when none came back. Two
 * local broadcast receivers registered in onCreate refetch on "consultationCreated" and
 * "updateConsultationToActive". The second also clears the session's pending flag and navigates to
 * the appointment search. Both cancel methods use the kept consultation's id, so a fetch must have
 * found one first.
 */
package com.tallevan.sehatkahani.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.ConsultationRequestPresenter;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.response.ConsultationListResponse;
import com.tallevan.sehatkahani.service.response.SuccessResponse;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;
import app.view.BaseView;
import app.ui.base.BaseScreen;

public class UpcomingConsultationFragment extends BaseFragment {
    /**
     * Null until a fetch returns at least one consultation; an empty later fetch leaves the
     * previous value in place.
     */
    Consultation consultation;

    /**
     * On activation: refetch, clear the pending flag, then navigate to nav_get_appointments with
     * COVID_DOCS set from DoctorSearchFragment.covidDocsOnly. The host must be a MainActivity.
     */
    private BroadcastReceiver updateToActiveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
            SessionPreferences.getInstance().setPendingConsultation(false);
            Bundle data = new Bundle();
            data.putBoolean("COVID_DOCS", DoctorSearchFragment.covidDocsOnly);
            ((MainActivity) getActivity()).navigateTo(R.id.nav_get_appointments, data);
        }
    };
    /**
     * A newly created consultation only triggers a refetch.
     */
    private BroadcastReceiver consultationCreatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * Unregisters the receivers registered in onCreate, so they live as long as the fragment.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(consultationCreatedReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateToActiveReceiver);
        super.onDestroy();
    }

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new ConsultationRequestPresenter(view);
    }

    /**
     * For a null or empty list the canceled state is shown and consultation keeps its old value.
     * For a list of three, only the element at index 0 is kept.
     */
    public void fetchPendingConsultation() {
        ((ServiceFactory) service).getConsultationService()
                .fetchPendingConsultations("Pending", 1, 0)
                .enqueue(new ServiceCallback<ConsultationListResponse>(this) {
                    @Override
                    protected void onSuccess(ConsultationListResponse response, int statusCode) {
                        if (response.getConsultations() != null && response.getConsultations().size() > 0) {
                            consultation = response.getConsultations().get(0);
                            ((ConsultationRequestPresenter) presenter).showConsultation();
                        } else {
                            ((ConsultationRequestPresenter) presenter).showRequestCanceled();
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse error, int statusCode) {
                        showError(error.getMessage(), statusCode);
                    }
                });
    }

    public Consultation getConsultation() {
        return consultation;
    }

    /**
     * Same as fetchPendingConsultation; the receivers call this name.
     */
    public void refresh() {
        fetchPendingConsultation();
    }

    /**
     * Sets the status to "Cancelled" with the given reason. Success only shows the canceled state;
     * unlike cancelConsultation, it neither clears the pending flag nor navigates.
     */
    public void cancelConsultationWithReason(String message) {
        ((ServiceFactory) service).getConsultationService()
                .updateConsultationStatusWithReason(consultation.getId(), "Cancelled", message)
                .enqueue(new ServiceCallback<SuccessResponse>(this) {
                    @Override
                    protected void onSuccess(SuccessResponse response, int statusCode) {
                        ((ConsultationRequestPresenter) presenter).showRequestCanceled();
                    }

                    @Override
                    protected void onFailure(ErrorResponse error, int statusCode) {
                        showError(error.getMessage(), statusCode);
                    }
                });
    }

    /**
     * Sets the status to "Cancelled" without a reason. Success shows the canceled state, clears
     * the pending flag, and moves to the appointment search with the same COVID_DOCS flag.
     */
    public void cancelConsultation() {
        ((ServiceFactory) service).getConsultationService()
                .updateConsultationStatus(consultation.getId(), "Cancelled")
                .enqueue(new ServiceCallback<SuccessResponse>(this) {
                    @Override
                    protected void onSuccess(SuccessResponse response, int statusCode) {
                        ((ConsultationRequestPresenter) presenter).showRequestCanceled();
                        // The flag is cleared before navigating, so the next screen sees no
                        // pending consultation.
                        SessionPreferences.getInstance().setPendingConsultation(false);
                        Bundle data = new Bundle();
                        data.putBoolean("COVID_DOCS", DoctorSearchFragment.covidDocsOnly);
                        ((MainActivity) getActivity()).navigateTo(R.id.nav_get_appointments, data);
                    }

                    @Override
                    protected void onFailure(ErrorResponse error, int statusCode) {
                        showError(error.getMessage(), statusCode);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The title is set only when arguments exist and the base activity has a support
            // action bar; a missing "title" key sets a null title.
            if (getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null)
                getBaseActivity().getSupportActionBar().setTitle(args.getString("title"));
        }
        // These are local broadcasts, so only senders inside this app reach them. They must be
        // unregistered in onDestroy to avoid leaking the fragment.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(consultationCreatedReceiver, new IntentFilter("consultationCreated"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateToActiveReceiver, new IntentFilter("updateConsultationToActive"));
    }
}
