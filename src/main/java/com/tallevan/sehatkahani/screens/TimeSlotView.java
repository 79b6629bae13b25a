/*
 * Form for adding or editing one time slot: start time, slot duration and number of consultations,
 * from which an end time is worked out and shown. The host TimeSlotActivity's intent supplies the
 * date range, the day and, in edit mode, the existing slot. That slot pre-fills the form and hides
 * the weekday choice. Start hour and minute live as keyed tags on the start input and the duration
 * in minutes as the duration input's tag. updateEndTime sets a validity flag on the end-time text,
 * which validateInput checks. On submit a RoasterData is built and passed to the host to save; the
 * picked weekdays go with it only when adding.
 */
package com.tallevan.sehatkahani.screens;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tallevan.sehatkahani.activities.TimeSlotActivity;
import com.tallevan.sehatkahani.components.EditTextBoxView;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.components.WeekDayRowView;
import com.tallevan.sehatkahani.entities.RoasterData;
import com.tallevan.sehatkahani.entities.SimpleDate;
import com.tallevan.sehatkahani.entities.SimpleTime;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.tasks.Logger;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeSlotView extends BaseFragment implements View.OnClickListener {

    private Context context;
    private TextView titleText,
    sameOnTitle;
    private TextView endTimeText;
    private EditTextBoxView startTimeInput,
    durationInput;
    private TextInputLayout consultationsLayout;
    private WeekDayRowView weekDayRow;

    private ImageButton closeButton;
    private Button addUpdateButton;

    private RoasterData selectedRoaster;
    /**
     * Durations in minutes from the doctor profile; durationLabels holds the matching "N MIN" text
     * at the same index.
     */
    private int[] scheduleDurations;
    private String[] durationLabels;

    private SimpleDate startDate;
    private SimpleDate endDate;
    /**
     * The day from the intent, or -1 when that extra is absent.
     */
    private int day;

    /**
     * Parses the 24-hour pick and reformats it in 12-hour form, so 14 and 5 become 02:05 with the
     * PM marker. The raw hour and minute are kept as tags for the arithmetic.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            try {
                Date date = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(hourOfDay + ":" + minute);
                String selectedTime = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date);
                startTimeInput.setValue(selectedTime);
                startTimeInput.setTag(R.string.hour, hourOfDay);
                startTimeInput.setTag(R.string.minute, minute);
                // Recomputes the end time because the start time changed.
                updateEndTime();

            } catch (ParseException e) {
                Logger.getInstance().logError("TimeSlotActivityView", "onTimeSet: " + e.getMessage());
            }
        }
    };
    public TimeSlotView(BaseView host){
        super(host);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_time_slot;
    }

    private void updateEndTime() {
        // Needs a start time, a duration and a consultation count. If any is missing the method
        // returns early, and the end-time text and its flag keep their old values.
        if (startTimeInput.getTag(R.string.hour) == null || durationInput.getTag() == null || consultationsLayout.getValueForValidator().isEmpty()) {
            return;
        }

        int duration = (int) durationInput.getTag();
        int consultationCount = Integer.parseInt(consultationsLayout.getValueForValidator());
        int startHour = (int) startTimeInput.getTag(R.string.hour);
        int startMinute = (int) startTimeInput.getTag(R.string.minute);
        // End minutes from midnight = start + count × (duration + profile slack). Start 9:30 (570)
        // with duration 15, count 4 and slack 5 gives 570 + 60 + 20 = 650, which is 10:50.
        int endTimeInMinutes = startHour * 60 + startMinute + (duration * consultationCount) + ((DoctorData) AppPreferences.getProfileData()).getSchedulerSlackTime() * consultationCount;

        Calendar calendar = Calendar.getInstance();
        // Starting from the epoch means only the time fields set below matter when formatting.
        calendar.setTimeInMillis(0);
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);
        calendar.add(Calendar.MINUTE, (duration * consultationCount));
        calendar.add(Calendar.MINUTE, ((DoctorData) AppPreferences.getProfileData()).getSchedulerSlackTime() * consultationCount);
        // Past midnight the calendar rolls into the next day and the text shows an early-morning
        // time; the flag below marks that case.
        String endTime = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(calendar.getTime());

        endTimeText.setText(endTime);
        // Valid only when the slot ends before 24:00; an end of exactly 1440 minutes counts as
        // invalid.
        endTimeText.setTag(R.string.is_valid, 24 * 60 > endTimeInMinutes);
    }

    private int getStartTimeInMinutes() {
        // Minutes from midnight, so 9:30 gives 570; called only after validateInput passes.
        return ((int) startTimeInput.getTag(R.string.hour)) * 60 + ((int) startTimeInput.getTag(R.string.minute));
    }

    private void readIntentExtras() {
        startDate = getHostActivity().getIntent().getParcelableExtra("extraStartDate");
        endDate = getHostActivity().getIntent().getParcelableExtra("extraEndDate");
        day = getHostActivity().getIntent().getIntExtra("extraDay", -1);

        selectedRoaster = getHostActivity().getIntent().getParcelableExtra("extraRoasterData");
        // The intent carrying a slot means edit mode, and the title and button text follow from
        // that.
        titleText.setText(selectedRoaster == null ? R.string.add_time_slot : R.string.title_edit_timeSlot);
        addUpdateButton.setText(selectedRoaster == null ? R.string.add : R.string.update);

        weekDayRow.setDayState(day, true);
        weekDayRow.setSelectedDay(day);
        // The weekday row and its heading appear only when adding, since an edit saves without
        // weekdays.
        weekDayRow.setVisibility(selectedRoaster == null ? View.VISIBLE : View.GONE);
        sameOnTitle.setVisibility(selectedRoaster != null?View.GONE:View.VISIBLE);

        if (selectedRoaster != null) {
            populateExistingSlot();
        }

    }

    private boolean validateInput() {
        boolean isAllInputValidated = true;
        if (!FormValidators.validateRequired(startTimeInput)) {
            isAllInputValidated = false;
        }
        if (!FormValidators.validateRequired(durationInput)) {
            isAllInputValidated = false;
        }
        if (!FormValidators.validateRequired(consultationsLayout)) {
            isAllInputValidated = false;
        }
        // A count of "0" passes the required check but would give a slot with no consultations, so
        // it gets its own error.
        if (consultationsLayout.getText().equals("0")) {
            consultationsLayout.setError(getString2(R.string.error_consultation_cant_be_zero));
            isAllInputValidated = false;
        }
        // The end-time check runs only if the fields passed. A missing flag means updateEndTime
        // never completed, which also counts as invalid.
        if (isAllInputValidated && (endTimeText.getTag(R.string.is_valid) == null || !((boolean) endTimeText.getTag(R.string.is_valid)))) {
            isAllInputValidated = false;
            showShortToast(R.string.invalid_end_time);
        }
        return isAllInputValidated;
    }

    private void populateExistingSlot() {
        // The label uses the same "N MIN" form as durationLabels.
        durationInput.setValue(String.format(Locale.getDefault(), "%d MIN", selectedRoaster.getDuration()));
        durationInput.setTag(selectedRoaster.getDuration());

        // updateEndTime is called explicitly below, so the end time appears whether or not the
        // text watcher is attached yet.
        consultationsLayout.getEditText().setText(String.valueOf(selectedRoaster.getConsultationCount()));

        SimpleTime startTime = new SimpleTime(selectedRoaster.getTimeStart());
        startTimeInput.setValue(startTime.toString());
        startTimeInput.setTag(R.string.hour, startTime.getHour());
        startTimeInput.setTag(R.string.minute, startTime.getMin());

        updateEndTime();

    }

    private void showTimePicker(){
        // Opens at the current start time, or at 12:00 by default, in 12-hour mode (the last
        // argument is false).
        final TimePickerDialog dialog = new TimePickerDialog(context,
                timeSetListener,
                startTimeInput.getTag(R.string.hour) != null ? (int) (startTimeInput.getTag(R.string.hour)) : 12,
                startTimeInput.getTag(R.string.minute) != null ? (int) (startTimeInput.getTag(R.string.minute)) : 0,
                false);
        dialog.setTitle(context.getString(R.string.select_time));
        dialog.show();
    }

    @Override
    protected void onPrepare() {
        AppUtils.hideKeyboardFromActivity(((TimeSlotActivity) host));

        context = getHostActivity();

        closeButton = rootView.findViewById(R.id.imgBtn_close);
        addUpdateButton = rootView.findViewById(R.id.btn_updateAdd);

        weekDayRow = rootView.findViewById(R.id.vWeekDayRow);
        titleText = rootView.findViewById(R.id.txt_title);
        startTimeInput = rootView
                .findViewById(R.id.edtTxt_StartTime);
        durationInput = rootView
                .findViewById(R.id.edtTxt_Duration);
        consultationsLayout = rootView.findViewById(R.id.tilConsultations);
        endTimeText = rootView.findViewById(R.id.txt_EndTime);
        sameOnTitle = rootView.findViewById(R.id.title_SameOn);

        // Builds one label for each profile duration, so a tapped label's index also picks its
        // minutes.
        scheduleDurations = ((DoctorData) AppPreferences.getProfileData()).getScheduleDurations();
        durationLabels = new String[scheduleDurations.length];
        for (int i = 0; i < scheduleDurations.length; i++) {
            durationLabels[i] = scheduleDurations[i] + " MIN";
        }

        // Must follow the view lookups, because it sets the title, button and weekday row and may
        // fill the fields.
        readIntentExtras();

    }

    @Override
    protected void onLoadContent() {
        closeButton.setOnClickListener(this);
        addUpdateButton.setOnClickListener(this);
        durationInput.setOnClickListener(this);
        startTimeInput.setOnClickListener(this);
        // Typing a count recomputes the end time; clearing the count blanks the end-time text.
        consultationsLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!consultationsLayout.getValueForValidator().isEmpty()) {
                    updateEndTime();
                } else {
                    endTimeText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideKeyboardFromActivity(((TimeSlotActivity) host));

        switch (v.getId()) {
            case R.id.imgBtn_close:
                ((TimeSlotActivity) host).onBackPressed();
                break;
            case R.id.edtTxt_StartTime:
                AppUtils.hideKeyboardFromActivity(this.getHostActivity());
                showTimePicker();
                break;
            case R.id.edtTxt_Duration:
                DialogUtils.showStringListDialog(context, context.getResources().getString(R.string.duration), durationLabels
                        , index -> {
                    durationInput.setValue(durationLabels[index]);
                    durationInput.setTag(scheduleDurations[index]);
                    updateEndTime();
                });
                break;
            case R.id.btn_updateAdd:
                if (validateInput()) {
                    int duration = (int) durationInput.getTag();
                    // Keeps the existing id when editing and uses null for a new slot; the dates
                    // are sent as milliseconds.
                    RoasterData newRoaster = new RoasterData(selectedRoaster != null ? selectedRoaster.getId() : null,
                            getStartTimeInMinutes(),
                            day,
                            Integer.parseInt(consultationsLayout.getValueForValidator()),
                            duration,
                            startDate.getDateInMilliSec(),
                            endDate.getDateInMilliSec());

                    ((TimeSlotActivity) host).saveRoasterSchedule(newRoaster, selectedRoaster == null ? weekDayRow.getSelectedDays() : null);
                }
                break;
        }
    }
}
