/*
 * Loads bookable time slots for one doctor and hands them to AppointmentTimePresenter2. The doctor
 * id is read from the fragment arguments when the presenter is created. loadTimeSlots turns the
 * requested local day and minute range into UTC query values, and the times of the returned slots
 * are converted back to local minutes in place before they are shown. A 404 failure shows the
 * server message as a note, and any failure clears the slots. onCreate sets the action bar title
 * from a "title" argument when one is present.
 */
package com.tallevan.sehatkahani.fragments;

import android.os.Bundle;

import com.tallevan.sehatkahani.activities.BookAppointmentActivity;
import com.tallevan.sehatkahani.entities.ScheduleSlots;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.AppointmentTimePresenter2;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.response.TimeSlotsListResponse;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.tenpearls.android.entities.ErrorResponse;

import app.ui.base.BaseScreen;
import app.util.DateUtils;
import app.view.BaseView;

import java.util.Date;
import java.util.List;

public class BookingFragment extends BaseFragment {

    private String doctorId;

    /**
     * Only status 404 gets a note shown; any other status adds nothing here, though the caller
     * still clears the slots.
     */
    private void showNotFoundError(ErrorResponse response, int status) {
        switch (status) {
            case 404:
                ((AppointmentTimePresenter2) presenter).showNote(response.getMessage());
                break;
        }
    }

    @Override
    protected BaseScreen createPresenter(BaseView owner) {
        // doctorId is set only here and stays null without arguments, so loadTimeSlots sends
        // whatever id the presenter creation left behind.
        if (getArguments() != null) {
            doctorId = getArguments().getString("doctorId");
        }

        return new AppointmentTimePresenter2(owner, doctorId);
    }

    public BookAppointmentActivity getBookingActivity() {
        return ((BookAppointmentActivity) getActivity());
    }


    /**
     * startTime and endTime are minutes of the day in local time. The start filter and the day's
     * bounds are sent as UTC minutes of the day, the end filter as endTime capped at todayEnd; the
     * slots' times come back as UTC minutes and are converted to local minutes.
     */
    public void loadTimeSlots(long date, int startTime, int endTime, boolean isFutureDate) {

        // Every later value is derived from this converted instant, not from the local date passed
        // in.
        long utcDate = DateTimeUtils.localToUtcMillis(date);

        long slotsStartTimeMillis;
        int slotsStartTimeMinutes;

        // For a day other than today that is not flagged as future, the start filter begins at
        // minute 0 of that day instead of startTime; today and future days use startTime.
        if (DateUtils.daysFromToday(new Date(utcDate)) != 0 && !isFutureDate) {
            slotsStartTimeMinutes = DateTimeUtils.getUtcMinuteOfDay(utcDate, 0);
            slotsStartTimeMillis = DateTimeUtils.addMinutesToMillis(utcDate, 0L);
        } else {
            slotsStartTimeMinutes = DateTimeUtils.getUtcMinuteOfDay(utcDate, startTime);
            slotsStartTimeMillis = DateTimeUtils.addMinutesToMillis(utcDate, startTime);
        }

        int slotEnd;
        int todayStart = DateTimeUtils.getUtcMinuteOfDay(utcDate, 0);
        // Minute 1439 is 23:59, so todayStart and todayEnd bracket the whole day as UTC minutes of
        // the day.
        int todayEnd = DateTimeUtils.getUtcMinuteOfDay(utcDate, 1439);
        // The end millis uses endTime uncapped, while slotEnd below is the capped value.
        long slotsEndTimeMillis = DateTimeUtils.addMinutesToMillis(utcDate, endTime);
        // endTime, a local minute, is capped at todayEnd, a UTC minute of the day.
        if (endTime > todayEnd)
            slotEnd = todayEnd;
        else
            slotEnd = endTime;

        // The query millis always uses startTime, even when the filter values above were reset to
        // minute 0.
        createService()
                .getTimeSlotsService()
                .getTimeSlotsByTime(doctorId,
                        DateTimeUtils.addMinutesToMillis(utcDate, startTime),//query
                        slotsStartTimeMinutes,//filter
                        slotEnd,
                        todayStart,
                        todayEnd,
                        slotsStartTimeMillis,//filter
                        slotsEndTimeMillis)
                .enqueue(new ServiceCallback<TimeSlotsListResponse>(this) {

                    @Override
                    protected void onSuccess(TimeSlotsListResponse data, int statusCode) {
                        // Slots are changed in place: each gets the caller's local date, not
                        // utcDate, and has its start and end converted from UTC minutes to local
                        // minutes before the presenter sees them.
                        List<ScheduleSlots> slotsList = data.getMessageAndSlots().getSlotsList();
                        for (ScheduleSlots scheduleSlots : slotsList) {
                            scheduleSlots.setDate(date);
                            scheduleSlots.setTimeStart(DateTimeUtils.utcMinutesToLocal(scheduleSlots.getTimeStart()));
                            scheduleSlots.setTimeEnd(DateTimeUtils.utcMinutesToLocal(scheduleSlots.getTimeEnd()));
                        }
                        ((AppointmentTimePresenter2) presenter).showSlots(data.getMessageAndSlots());
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        // The not-found note is shown first, then the slot list is emptied
                        // whatever the status.
                        showNotFoundError(errorResponse, statusCode);
                        ((AppointmentTimePresenter2) presenter).clearSlots();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // The title is set only when the activity, its action bar, the arguments and a "title" key
        // all exist; otherwise the current title stays.
        if (getBaseActivity() == null || getBaseActivity().getSupportActionBar() == null || arguments == null || !arguments.containsKey("title")) return;
        getBaseActivity().getSupportActionBar().setTitle(arguments.getString("title"));
    }
}
