/*
 * Books an appointment in a chosen schedule slot and loads the user's cases for the same doctor.
 * createPresenter reads the slot and doctor id from the fragment arguments and gives the slot to
 * an AppointmentTimePresenter, and the other methods then use both fields. bookAppointment sends
 * the slot's times and the device time zone ID, reports the outcome to the presenter and, on
 * success, sends a local "upcomingAppointment" broadcast. The two case loaders query by doctor id
 * and hand the result to showCases with an empty entry first, or unchanged to showCaseDialog.
 */
package com.tallevan.sehatkahani.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.SehatKahaniApplication;
import com.tallevan.sehatkahani.activities.BookAppointmentActivity;
import com.tallevan.sehatkahani.entities.ScheduleSlots;
import com.tallevan.sehatkahani.entities.models.CaseWiseData;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.AppointmentTimePresenter;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.response.AddAppointmentResponse;
import com.tallevan.sehatkahani.service.response.GetCaseResponse;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.tenpearls.android.entities.ErrorResponse;
import app.ui.base.BaseScreen;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BookAppointmentFragment extends BaseFragment {

    /**
     * Set from the "selectedSlot" argument in createPresenter and left null when the fragment has
     * no arguments, so bookAppointment needs those arguments.
     */
    private ScheduleSlots selectedSlot;
    /**
     * Set from the "doctorId" argument and sent both with the booking and as the "doctorId"
     * parameter of each case request.
     */
    private String doctorId;
    public String emptyValue = "";

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        if (getArguments() != null) {
            selectedSlot = getArguments().getParcelable("selectedSlot");
            doctorId = getArguments().getString("doctorId");
        }

        return new AppointmentTimePresenter(view, selectedSlot);
    }

    public void bookAppointment(String note, String caseId) {
        // The slot date is converted once, and both int times and the start instant below are
        // derived from this single day value.
        long day = DateTimeUtils.localToUtcMillis(selectedSlot.getDate());
        int timeFrom = DateTimeUtils.getUtcMinuteOfDay(day, selectedSlot.getTimeStart());
        int timeTo = DateTimeUtils.getUtcMinuteOfDay(day, selectedSlot.getTimeEnd());
        long date = DateTimeUtils.addMinutesToMillis(day, selectedSlot.getTimeStart());

        // The device's default time zone ID is read at call time and sent with the slot's schedule
        // id, the case id and the note.
        createService().getTimeSlotsService().addAppointmentTimeSlot(date, doctorId, timeFrom, timeTo, caseId, selectedSlot.getScheduleId(), note, Calendar.getInstance().getTimeZone().getID())
                .enqueue(new ServiceCallback<AddAppointmentResponse>(this) {
                    // The presenter is told first, and the broadcast then reaches any local
                    // receiver registered for "upcomingAppointment".
                    @Override
                    protected void onSuccess(AddAppointmentResponse response, int statusCode) {
                        ((AppointmentTimePresenter) presenter).onBookingSuccess();

                        //send broadcast
                        sendBroadcast("upcomingAppointment");

                    }

                    // Only the error message reaches the presenter; the status code is not used.
                    @Override
                    protected void onFailure(ErrorResponse error, int statusCode) {
                        ((AppointmentTimePresenter) presenter).onBookingError(error.getMessage());
                    }
                });
    }

    /**
     * LocalBroadcastManager is bound to the application object, so the intent stays inside this
     * app's process and the call does not need the fragment to be attached.
     */
    private void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Does nothing unless the host is a BookAppointmentActivity, which also covers a detached
     * fragment whose getActivity() returns null.
     */
    public void notifyBookingActivity(String caseId) {
        if (getActivity() instanceof BookAppointmentActivity) {
            ((BookAppointmentActivity) getActivity()).showBookingCase(caseId);
        }
    }

    /**
     * Same request as loadCases, but CaseWiseData.empty() is placed at index 0 ahead of the
     * server's cases, so the list always starts with an empty choice.
     */
    public void loadCasesWithEmptyOption(){
        HashMap<String, String> params = new HashMap<>();
        params.put("doctorId", doctorId);

        ((ServiceFactory) service).getCaseService()
                .GetUserCases(params)
                .enqueue(new ServiceCallback<GetCaseResponse>(this) {
                    @Override
                    protected void onSuccess(GetCaseResponse response, int statusCode) {
                        // Any other success code leaves the presenter untouched.
                        if (statusCode == 200) {
                            ArrayList<CaseWiseData> arr = new ArrayList<>();
                            arr.add(CaseWiseData.empty());
                            arr.addAll(response.getcaseslist());
                        
                                ((AppointmentTimePresenter) presenter).showCases(arr);
                            
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse error, int statusCode) {
                        showError(error.getMessage(), statusCode);
                    }
                });
    }

    public void loadCases(){
        HashMap<String, String> params = new HashMap<>();
        params.put("doctorId", doctorId);

        ((ServiceFactory) service).getCaseService()
                .GetUserCases(params)
                .enqueue(new ServiceCallback<GetCaseResponse>(this) {
                    @Override
                    protected void onSuccess(GetCaseResponse response, int statusCode) {
                        if (statusCode == 200)
                            ((AppointmentTimePresenter) presenter).showCaseDialog(
                                    response.getcaseslist());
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
    }
}
