/*
 * Loads past consultations whose sub-status is Consulted or Dropped for the connection of the
 * hosting ChatMessageActivity, 20 per request from a given skip. Each batch goes to the
 * PastAppointmentFragment presenter. The fragment is itself a LoadingView and hands itself to the
 * service callback as both fragment and loading view.
 */
package com.tallevan.sehatkahani.fragments;

import com.tallevan.sehatkahani.activities.ChatMessageActivity;
import com.tallevan.sehatkahani.entities.PastAppointment;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.PastAppointmentFragment;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.response.AppointmentListResponse;
import com.tenpearls.android.entities.ErrorResponse;
import com.tallevan.sehatkahani.service.ServiceCallback;
import app.view.BaseView;
import app.view.LoadingView;
import app.ui.base.BaseScreen;

import java.util.ArrayList;

public class PastAppointmentsFragment extends BaseFragment  implements  LoadingView{

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new PastAppointmentFragment(view);
    }

    /**
     * Public entry point; passes skip straight to the loader.
     */
    public void refreshAppointments(int skip) {
        loadPastAppointments(skip);
    }

    private void loadPastAppointments(int skip) {
        // Builds the comma-joined filter "Consulted,Dropped" that the status query expects as one
        // argument.
        String subStatus = String.format("%s,%s", "Consulted", "Dropped");
        ((ServiceFactory) service).getPastAppointmentService()
                .fetchUserConsultationByStatus(subStatus, ((ChatMessageActivity)getActivity()).getConnection().getId(), 20, skip)
                .enqueue(new ServiceCallback<AppointmentListResponse>(this,this) {
                    @Override
                    protected void onSuccess(AppointmentListResponse appointmentListResponse, int statusCode) {
                        // The batch is passed on as received, including when it is empty.
                        ArrayList<PastAppointment> appointments = appointmentListResponse.getAppointments();

                        ((PastAppointmentFragment) presenter).onAppointmentsLoaded(appointments);
                    }
                    @Override
                    protected void onFailure(ErrorResponse error, int statusCode) {
                        showError(error.getMessage(), statusCode);
                    }
                });
    }
}
