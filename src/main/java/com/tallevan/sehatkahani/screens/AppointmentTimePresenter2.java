/*
 * Runs the appointment time screen: the user picks a date, an optional start and end time window
 * and one slot from a two-column grid, then opens the booking form for that slot. Slot loads go
 * out through the host BookingFragment's loadTimeSlots as a day-start instant, a from and to
 * minute and a flag; results come back through showSlots, which either shows only schedule
 * messages or filters and lists the slots. Chosen date and time parts are stored as keyed view
 * tags on the three boxes and read back for every later load and picker. onPrepare binds views,
 * fills today's date and starts the first load; onLoadContent installs the back-key handler.
 */
package com.tallevan.sehatkahani.screens;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.activities.BookAppointmentActivity;
import com.tallevan.sehatkahani.adapters.TimeSlotAdapter;
import com.tallevan.sehatkahani.components.EditTextBoxView;
import com.tallevan.sehatkahani.entities.DoctorSchedule;
import com.tallevan.sehatkahani.entities.MessageAndSlots;
import com.tallevan.sehatkahani.entities.ScheduleSlots;
import com.tallevan.sehatkahani.entities.SchedulesMessages;
import com.tallevan.sehatkahani.entities.SimpleDate;
import com.tallevan.sehatkahani.entities.SimpleTime;
import com.tallevan.sehatkahani.tasks.Logger;
import com.tallevan.sehatkahani.fragments.BookAppointmentFragment;
import com.tallevan.sehatkahani.fragments.BookingFragment;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import app.view.BaseView;
import app.util.CollectionUtils;
import app.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class AppointmentTimePresenter2 extends BaseFragment {
    private String doctorId;
    private EditTextBoxView dateBox;
    private EditTextBoxView startTimeBox;
    private EditTextBoxView endTimeBox;
    private Button bookButton;
    /**
     * Seed the time picker's initial time; while the end box is being picked they hold the start
     * time, which validateEndTime compares against.
     */
    private int selectedHour;
    private int selectedMinute;
    /**
     * Shared note buffer: showSlots recreates it with a header line, and the message handlers
     * append to it or replace it.
     */
    private StringBuilder noteBuilder;
    private RecyclerView timeSlotsRecycler;
    private TimeSlotAdapter slotAdapter;
    private TextView noteView;
    /**
     * This same list instance is handed to the adapter in setupSlotList, so it is cleared and
     * refilled in place and followed by notifyDataSetChanged; assigning a new list would leave the
     * adapter showing the old one.
     */
    private List<ScheduleSlots> scheduleSlots = new ArrayList<>();
    private TextView emptyView;
    private final String availableTimeTag = "AppointmentAvailableTime";
    /**
     * Reused by showDatePicker and validateEndTime, each of which reassigns it before use.
     */
    private Calendar calendar;
    /**
     * Updated only when showSlots receives a non-null response.
     */
    DoctorSchedule doctorSchedule;

    public AppointmentTimePresenter2(BaseView viewId, String doctorId) {
        super(viewId);
        this.doctorId = doctorId;

    }

    /**
     * Called from the date picker with the picked date. The book button stays disabled until a
     * response re-enables it through showSlotsVisible. With both times set, the range is their
     * SimpleTime minute totals and the flag is true; otherwise it runs from the current minute of
     * the day to 1439, the last minute of a day (23 × 60 + 59), with the flag false.
     */
    private void refreshSlots(int year, int month, int day) {
        final Calendar calendar = createCalendar(year, month, day);
        bookButton.setEnabled(false);
        if (!TextUtils.isEmpty(startTimeBox.getValueForValidator()) && !TextUtils.isEmpty(endTimeBox.getValueForValidator()))
            ((BookingFragment) host).loadTimeSlots(calendar.getTimeInMillis(), new SimpleTime((Integer) startTimeBox.getTag(R.string.hour),
                    (Integer) startTimeBox.getTag(R.string.minute)).getTotalMin(),
                    new SimpleTime((Integer) endTimeBox.getTag(R.string.hour),
                            (Integer) endTimeBox.getTag(R.string.minute)).getTotalMin(), true);
        else
            ((BookingFragment) host).loadTimeSlots(calendar.getTimeInMillis(), AppUtils.currentMinuteOfDay(), 1439, false);
    }

    /**
     * Passes the selected slot and doctorId under the keys "selectedSlot" and "doctorId" and has
     * the host activity show BookAppointmentFragment under the tag "AppointmentAvailableTime".
     * requireNonNull throws if the fragment has no activity. Hiding progress and re-enabling the
     * button undo what the book click did before calling here.
     */
    private void navigateToBooking() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("selectedSlot", slotAdapter.getSelectedSlots());
        bundle.putString("doctorId", doctorId);
        ((BookAppointmentActivity) Objects.requireNonNull(((BookingFragment) host).getActivity()))
                .showFragment(new BookAppointmentFragment(), bundle, "AppointmentAvailableTime");
        hideProgress();
        bookButton.setEnabled(true);
    }

    /**
     * True only when date and start are filled but end is empty; the book click checks this before
     * any other validation.
     */
    private boolean isEndTimeMissing() {
        return !TextUtils.isEmpty(dateBox.getValueForValidator()) && !TextUtils.isEmpty(startTimeBox.getValueForValidator())
                && TextUtils.isEmpty(endTimeBox.getValueForValidator());
    }

    /**
     * Walks the messages in order. A message containing the "[Date]" placeholder text replaces the
     * whole buffer with that message, its placeholder swapped for the slash form of availableDate,
     * and ends the loop. A message with a nonzero start appends a "start-end" line formatted
     * straight from SimpleTime. Any other message discards everything built so far, including the
     * header line from showSlots.
     */
    private String buildNoteText(MessageAndSlots response) {
        for (SchedulesMessages messages : response.getSchedulesMessages()) {
            if (messages.getMessage().contains("Next appointment is available from [Date]")) {
                noteBuilder = new StringBuilder();
                noteBuilder.append(messages.getMessage()
                        .replace("available from [Date]", "available from " +
                                new SimpleDate(messages.getAvailableDate()).getSlashDate()).
                                replace("appointmant from [Date]", "appointment from " +
                                        new SimpleDate(messages.getAvailableDate()).getSlashDate()));
                break;
            } else if (messages.getTimeStart() != 0) {
                noteBuilder.append(String.format("%s-%s", new SimpleTime(messages.getTimeStart()).
                        toString(), new SimpleTime(messages.getTimeEnd()).toString()));
                noteBuilder.append(System.lineSeparator());
            } else
                noteBuilder = new StringBuilder();
        }
        return noteBuilder.toString();
    }

    /**
     * Month is zero-based, as Calendar and the date picker both use. Hour, minute, second and
     * millisecond are zeroed so the instant is the exact start of that day; without the
     * millisecond line, the milliseconds of the current instant would carry into it.
     */
    private Calendar createCalendar(int year, int month, int day) {
        final Calendar dayStart = Calendar.getInstance();
        dayStart.set(year, month, day, 0, 0, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        return dayStart;
    }


    private void bindViews() {
        dateBox = (EditTextBoxView) findView(R.id.edtTxt_Date);
        startTimeBox = (EditTextBoxView) findView(R.id.edtTxt_StartTime);
        endTimeBox = (EditTextBoxView) findView(R.id.edtTxt_EndTime);
        bookButton = (Button) findView(R.id.btn_Book);
        noteView = (TextView) findView(R.id.txtNote);
        timeSlotsRecycler = (RecyclerView) findView(R.id.rvTimeSlots);
        emptyView = (TextView) findView(R.id.emptyView);

        // These titles also identify the boxes later: loadPickerTime and showTimePicker compare
        // getTitleForValidator with the end_time string to tell the end box apart.
        dateBox.setCustomValidatorTitle(getString2(R.string.date));
        startTimeBox.setCustomValidatorTitle(getString2(R.string.start_time));
        endTimeBox.setCustomValidatorTitle(getString2(R.string.end_time));
        // The list stays hidden until a slot response makes it visible.
        timeSlotsRecycler.setVisibility(View.GONE);
        setDefaultDate();
        setClickListeners();
        setupSlotList();
    }

    /**
     * Both checks always run, so the missing-slot toast appears even when the date check has
     * already failed.
     */
    private boolean isBookingValid() {
        boolean isBookingValid = FormValidators.validateRequired(dateBox);
        if (slotAdapter.getSelectedSlots() == null) {
            isBookingValid = false;
            showShortToast(getString2(R.string.slot_not_selected));
        }
        return isBookingValid;
    }

    /**
     * The root view is made focusable and given focus so its key listener receives events.
     * Releasing back finishes the whole booking activity and consumes the event; any other key
     * returns false and passes on.
     */
    private void setupBackKey() {
        getRootView2().setFocusableInTouchMode(true);
        getRootView2().requestFocus();
        getRootView2().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                ((BookingFragment) host).getBookingActivity().finish();
                return true;
            }
            return false;
        });
    }

    /**
     * The first message decides the branch: when it carries an availableDate, slots are hidden and
     * buildNoteText supplies the note. Otherwise each message with nonzero start and end appends a
     * "start-end" line converted from UTC minutes to local time, and the list is shown. The slot
     * list is filtered when present, else hidden.
     */
    private void handleSlotsResponse(MessageAndSlots response, int i) {
        if (response.getSchedulesMessages().get(0).getAvailableDate() != null) {
            hideSlots();
            noteView.setText(buildNoteText(response));
        } else {
            for (SchedulesMessages messages : response.getSchedulesMessages()) {
                if (messages.getTimeStart() != 0 && messages.getTimeEnd() != 0) {
                    noteBuilder.append(String.format("%s-%s", new SimpleTime(DateTimeUtils.utcMinutesToLocal(messages.getTimeStart())).
                            toString(), new SimpleTime(DateTimeUtils.utcMinutesToLocal(messages.getTimeEnd()))
                            .toString()));
                    noteBuilder.append(System.lineSeparator());
                }
            }
            showSlotsVisible();
            noteView.setText(noteBuilder.toString());
        }
        if (response.getSlotsList() != null)
            filterAvailableSlots(response, i);
        else
            hideSlots();
    }

    /**
     * Reached from showSlots when the slot list is empty and the first message has text. With no
     * slots, the error text goes into the empty view and that view is shown under the note.
     */
    private void handleMessagesOnly(MessageAndSlots message) {

        if (message.getSchedulesMessages() != null) {
            noteView.setText(buildNoteText(message));
            if (CollectionUtils.isCollectionEmpty(message.getSlotsList())) {
                hideSlots();
                emptyView.setText(R.string.error_no_time_slots);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            hideSlots();
        }
    }

    /**
     * Shows the list and note and re-enables booking after refreshSlots disabled it.
     */
    private void showSlotsVisible() {
        timeSlotsRecycler.setVisibility(View.VISIBLE);
        noteView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        bookButton.setEnabled(true);
    }

    /**
     * Rebuilds the shared list from the response. A slot whose date lies after the current instant
     * is kept as is; any other slot is kept only if its start, as a local minute of the day, is at
     * or after the current minute. Example: at 14:20 (minute 860), a slot starting at 14:00 (840)
     * is dropped and one at 14:30 (870) is kept. The current time is read again for each slot.
     */
    private void filterAvailableSlots(MessageAndSlots response, int i2) {
        scheduleSlots.clear();
        // Keeps slots on later days, and slots of today that start at or after the current time
        for (ScheduleSlots scheduleSlot : response.getSlotsList()) {
            final Calendar calendar = Calendar.getInstance();
            Date date = new Date(DateTimeUtils.toUtcMillis(scheduleSlot.getDate()));
            final int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
            final int nowMinute = calendar.get(Calendar.MINUTE);
            final SimpleTime nowTime = new SimpleTime(nowHour, nowMinute);
            int nowMinuteOfDay = nowTime.getTotalMin();
            if (date.after(new Date())) {
                scheduleSlots.add(scheduleSlot);
            } else {
                if (DateTimeUtils.getLocalMinuteOfDay(DateTimeUtils.toUtcMillis(scheduleSlot.getDate()),
                        scheduleSlot.getTimeStart()) >= nowMinuteOfDay) {
                    scheduleSlots.add(scheduleSlot);
                }
            }
        }
        // With nothing left, the note says slots are unavailable and the list is hidden.
        if (scheduleSlots.size() == 0) {
            noteView.setText(R.string.unavailable_slots);
            hideSlots();
        }
        // Selection is cleared because the positions it referred to no longer hold the same slots.
        slotAdapter.clearSelection();
        slotAdapter.notifyDataSetChanged();
    }

    /**
     * Picking a new start time empties the end box, so an end picked for the old start cannot
     * stay, and hides the list until the next load.
     */
    private void clearTimeSelection() {
        endTimeBox.setValue("");
        emptyView.setVisibility(View.VISIBLE);
        timeSlotsRecycler.setVisibility(View.GONE);
    }

    /**
     * Both calendars share today's date and seconds and differ only in hour and minute, so the
     * comparison is by time of day. selectedHour and selectedMinute hold the start time here, set
     * by loadPickerTime. Equal times pass; for example, start 10:00 with end 09:30 shows the toast
     * and leaves the end box unchanged.
     */
    private void validateEndTime(final EditTextBoxView fragSelectedBox, final int endHour, final int endMinute) throws ParseException {
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, endHour);
        calendar.set(Calendar.MINUTE, endMinute);
        final Long endTimeInMilli = calendar.getTimeInMillis();
        final Calendar startCalendar = (Calendar) calendar.clone();
        startCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
        startCalendar.set(Calendar.MINUTE, selectedMinute);
        final Long startTimeInMilli = startCalendar.getTimeInMillis();
        if (startTimeInMilli <= endTimeInMilli) {
            applyTime(fragSelectedBox, endHour, endMinute);
        } else
            Toast.makeText(getHostActivity(), getString2(R.string.less_than_start_time), Toast.LENGTH_LONG).show();
    }

    /**
     * For the end box the picker opens at the start time; the end box's click listener only opens
     * it once the start hour tag exists. Other boxes open at their stored time, or 12:00 when none
     * is stored.
     */
    private void loadPickerTime(EditTextBoxView timCompBtn) {
        if (timCompBtn.getTitleForValidator().equals(getString2(R.string.end_time))) {
            selectedHour = (Integer) startTimeBox.getTag(R.string.hour);
            selectedMinute = (Integer) startTimeBox.getTag(R.string.minute);
        } else {
            selectedHour = timCompBtn.getTag(R.string.hour) != null ?
                    (int) timCompBtn.getTag(R.string.hour) : 12;
            selectedMinute = timCompBtn.getTag(R.string.minute) != null ?
                    (int) timCompBtn.getTag(R.string.minute) : 0;
        }
    }

    /**
     * Parameters shadow the fields of the same name. The "HH:mm" parse and "hh:mm a" format turn,
     * say, 14 and 5 into "02:05 PM" in an English locale. The keyed hour and minute tags are what
     * every later load reads. Slots are reloaded only once the end box has a value: a new start
     * time follows clearTimeSelection, so it triggers no load, while an end time loads its range
     * with the flag true.
     */
    private void applyTime(EditTextBoxView timCompBtn, int selectedHour, int selectedMinute) throws ParseException {
        Date dateObj = new SimpleDateFormat("HH:mm", Locale.getDefault())
                .parse(selectedHour + ":" + selectedMinute);
        timCompBtn.setValue(new SimpleDateFormat("hh:mm a", Locale.getDefault())
                .format(dateObj));
        timCompBtn.setTag(R.string.hour, selectedHour);
        timCompBtn.setTag(R.string.minute, selectedMinute);
        if (!TextUtils.isEmpty(endTimeBox.getValueForValidator())) {
            final Calendar calendar = createCalendar((Integer) dateBox.getTag(R.string.year),
                    (Integer) dateBox.getTag(R.string.month),
                    (Integer) dateBox.getTag(R.string.day));
            ((BookingFragment) host).loadTimeSlots(calendar.getTimeInMillis(), new SimpleTime((Integer) startTimeBox.getTag(R.string.hour),
                            (Integer) startTimeBox.getTag(R.string.minute)).getTotalMin(),
                    new SimpleTime((Integer) endTimeBox.getTag(R.string.hour),
                            (Integer) endTimeBox.getTag(R.string.minute)).getTotalMin(), true);
        }
    }

    /**
     * The picker opens on the stored date when the box has an unkeyed tag, which setDefaultDate
     * always sets, otherwise on today.
     */
    private void showDatePicker() {
        calendar = Calendar.getInstance();
        if (dateBox.getTag() != null) {
            calendar.set(Calendar.YEAR, (int) dateBox.getTag(R.string.year));
            calendar.set(Calendar.MONTH, (int) dateBox.getTag(R.string.month));
            calendar.set(Calendar.DAY_OF_MONTH, (int) dateBox.getTag(R.string.day));
        }
        final DatePickerDialog mDatePickerDialog = new DatePickerDialog(host.getBaseActivity(),
                (view, year, month, dayOfMonth) -> {
                    try {
                        refreshSlots(year, month, dayOfMonth);
                        // The unkeyed tag is a month/day/year string with month + 1 because the
                        // picker's month is zero-based; the keyed month tag keeps the zero-based
                        // value that createCalendar expects.
                        dateBox.setTag(month + 1 + "/" + dayOfMonth + "/" + year);
                        Date dateObj = new SimpleDateFormat(DateTimeUtils.dateFormatSlashed, Locale.getDefault())
                                .parse(dateBox.getTag().toString());
                        dateBox.setValue(new SimpleDateFormat(DateTimeUtils.dateFormatDayMonthYear, Locale.getDefault())
                                .format(dateObj));
                        dateBox.setTag(R.string.year, year);
                        dateBox.setTag(R.string.month, month);
                        dateBox.setTag(R.string.day, dayOfMonth);
                    } catch (ParseException ignored) {
                    }
                }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        // A minimum just before the current instant keeps today selectable while blocking earlier
        // days.
        mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        mDatePickerDialog.show();
    }

    /**
     * Fills the date box exactly as a picker choice would, but for today's start, then requests
     * the first load from the current minute of the day to 1439 with no time range. A parse
     * failure is only printed, leaving the box empty and no load requested.
     */
    private void setDefaultDate() {
        final Calendar currentDate = Calendar.getInstance();
        Calendar nextDate = createCalendar(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
        dateBox.setTag(nextDate.get(Calendar.MONTH) + 1 + "/" + nextDate.get(Calendar.DATE) + "/" + nextDate.get(Calendar.YEAR));
        try {
            Date dateObj = new SimpleDateFormat(DateTimeUtils.dateFormatSlashed, Locale.getDefault()).parse(dateBox.getTag().toString());
            dateBox.setValue(new SimpleDateFormat(DateTimeUtils.dateFormatDayMonthYear, Locale.getDefault())
                    .format(dateObj));
            dateBox.setTag(R.string.year, nextDate.get(Calendar.YEAR));
            dateBox.setTag(R.string.month, nextDate.get(Calendar.MONTH));
            dateBox.setTag(R.string.day, nextDate.get(Calendar.DATE));
            ((BookingFragment) host).loadTimeSlots(nextDate.getTimeInMillis(), AppUtils.currentMinuteOfDay(),
                    1439, false);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void setClickListeners() {
        dateBox.setOnClickListener(v -> showDatePicker());

        startTimeBox.setOnClickListener(v -> showTimePicker(startTimeBox));

        endTimeBox.setOnClickListener(v -> {
            // The start hour tag exists only after applyTime has run for the start box.
            if (startTimeBox.getTag(R.string.hour) != null) {
                showTimePicker(endTimeBox);
            } else {
                showShortToast(getString2(R.string.start_time_missing));
            }
        });

        bookButton.setOnClickListener(v -> {
            if (isEndTimeMissing()) {
                showShortToast(getString2(R.string.end_time_missing));
            } else if (isBookingValid()) {
                // Button disabled and progress shown before navigating; navigateToBooking reverses
                // both once the fragment is shown.
                bookButton.setEnabled(false);
                AppUtils.hideKeyboardFromActivity(getHostActivity());
                showProgress();
                navigateToBooking();
            }
        });
    }

    private void setupSlotList() {
        // Two columns; the adapter reads from the scheduleSlots list that filterAvailableSlots
        // refills.
        slotAdapter = new TimeSlotAdapter(scheduleSlots);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getHostActivity(), 2);
        timeSlotsRecycler.setLayoutManager(linearLayoutManager);
        timeSlotsRecycler.setAdapter(slotAdapter);
    }

    private void showTimePicker(EditTextBoxView timeCompBtn) {
        // Must run before the dialog is built, since the dialog takes its initial hour and minute
        // from the fields this sets. The final false selects a 12-hour display.
        loadPickerTime(timeCompBtn);
        final TimePickerDialog timePickerDialog = new TimePickerDialog(getHostActivity(),
                TimePickerDialog.THEME_HOLO_LIGHT,
                (view, selectedHour, selectedMinute) -> {
                    // Any time change drops the slot selection, since the slots are about to be
                    // reloaded or hidden.
                    slotAdapter.clearSelection();
                    try {
                        if (timeCompBtn.getTitleForValidator().equals(getString2(R.string.end_time))) {
                            validateEndTime(timeCompBtn, selectedHour, selectedMinute);
                        } else {
                            clearTimeSelection();
                            applyTime(timeCompBtn, selectedHour, selectedMinute);
                        }
                    } catch (ParseException e) {
                        Logger.getInstance().logError("onTimeSet:", e.getMessage());
                    }
                }, this.selectedHour,
                this.selectedMinute,
                false);

        timePickerDialog.setTitle(getString2(R.string.select_time));
        timePickerDialog.show();
    }

    @Override
    protected int getProgressBarId() {
        return R.id.layoutProgressBar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_appointment_time;
    }

    @Override
    protected void onPrepare() {
        bindViews();
    }

    @Override
    protected void onLoadContent() {
        setupBackKey();
    }

    /**
     * Empties the list and sets the unavailable note without changing any view's visibility.
     */
    public void clearSlots() {
        scheduleSlots.clear();
        slotAdapter.notifyDataSetChanged();
        noteView.setText(R.string.unavailable_slots);
    }

    public void hideSlots() {
        timeSlotsRecycler.setVisibility(View.GONE);
        // The empty view is shown only when the note is blank, so an empty list area is never left
        // without text.
        emptyView.setVisibility(StringUtils.isBlank(noteView.getText().toString()) ? View.VISIBLE : View.GONE);
        bookButton.setEnabled(false);
    }

    public void showNote(String message) {
        noteView.setText(message);
    }

    /**
     * noteBuilder is reset before any branch, because the message handlers append to it. A null
     * response keeps the previous doctor schedule.
     */
    public void showSlots(MessageAndSlots response) {
        if (response != null)
            doctorSchedule = response.getDoctorSchedule();
        noteBuilder = new StringBuilder();
        noteBuilder.append(getString2(R.string.doctor_available_from)
        + System.lineSeparator());
        // With no response, or an empty slot list and either no messages or a blank first message,
        // the screen is left unchanged; an empty slot list with a first message that has text goes
        // to handleMessagesOnly, and a non-empty slot list goes to handleSlotsResponse.
        if (response == null || CollectionUtils.isCollectionEmpty(response.getSlotsList())) {
            if (response == null || !CollectionUtils.isCollectionEmpty(response.getSlotsList()) || CollectionUtils.isCollectionEmpty(response.getSchedulesMessages())
                    || StringUtils.isBlank(response.getSchedulesMessages().get(0).getMessage()))
                return;
            handleMessagesOnly(response);
        } else
            handleSlotsResponse(response, 0);
    }
}
