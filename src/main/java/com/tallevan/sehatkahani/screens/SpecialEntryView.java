/*
 * Form for creating or editing a special schedule entry over a date range. The entry is either
 * marked unavailable or given a partial schedule with a start time, a slot duration and a
 * consultation count. Picked values are kept as view tags: day, month (1-based) and year on the
 * date boxes; hour and minute on the start time; the minutes as the duration box's plain tag; and
 * a Boolean on the end time saying whether it stays within the day. updateEndTime derives the end
 * time from these tags whenever one of them changes. Submit validates the chosen mode, builds a
 * SpecialEditData and passes it to the host SpecialEntryActivity.
 */
package com.tallevan.sehatkahani.screens;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.tallevan.sehatkahani.activities.SpecialEntryActivity;
import com.tallevan.sehatkahani.components.EditTextBoxView;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.entities.SimpleDate;
import com.tallevan.sehatkahani.entities.SimpleTime;
import com.tallevan.sehatkahani.entities.SpecialEditData;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.tasks.Logger;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SpecialEntryView extends BaseFragment implements View.OnClickListener {

    private ImageButton closeButton;
    private Button submitButton;
    private AppCompatRadioButton unavailableRadio;
    private AppCompatRadioButton partialScheduleRadio;
    private TextView titleView;
    private EditTextBoxView startDateView;
    private EditTextBoxView endDateView;
    private EditTextBoxView startTimeView;
    private EditTextBoxView durationView;
    private TextInputLayout consultationsLayout;
    private TextView endTimeView;
    private TextView endTimeTitleView;
    /**
     * The entry being edited, taken from the intent extra; null means a new entry.
     */
    private SpecialEditData specialEditData;
    private Context context;
    /**
     * Reset to today by each showDatePicker call, then moved to the target box's date if one is
     * set.
     */
    private Calendar calendar;

    /**
     * Parallel to scheduleDurations, so index i from the list dialog maps to both the label and
     * the minute value.
     */
    private String[] durationLabels;
    private int[] scheduleDurations;
    private Integer clusterNo;

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            try {
                SimpleDateFormat passedTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                // Builds "H:m" text such as "14:5" and parses it into a Date that the 12-hour
                // format can print, here as "02:05 PM".
                Date date = passedTimeFormat.parse(hourOfDay + ":" + minute);
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                String time = timeFormat.format(date);
                startTimeView.setValue(time);
                // The raw 24-hour values are kept as tags because the displayed text is localized
                // and is never parsed back.
                startTimeView.setTag(R.string.hour, hourOfDay);
                startTimeView.setTag(R.string.minute, minute);
                updateEndTime();
            } catch (ParseException e) {
                Logger.getInstance().logError("SpecialEntryActivity", "onTimeSet: " + e.getMessage());
            }
        }
    };

    public SpecialEntryView(BaseView host) {
        super(host);
    }

    @Override
    protected void onPrepare() {
        // The host is cast to SpecialEntryActivity without a check, so it must be one.
        AppUtils.hideKeyboardFromActivity(((SpecialEntryActivity) host));

        context = getHostActivity();
        closeButton = (ImageButton) rootView.findViewById(R.id.imgBtn_close);
        submitButton = (Button) rootView.findViewById(R.id.btn_updateAdd);
        unavailableRadio = rootView.findViewById(R.id.rbunavailable);
        partialScheduleRadio = rootView.findViewById(R.id.rbpartialSchedule);
        startDateView = (EditTextBoxView) rootView.findViewById(R.id.edtTxt_StartDate);
        endDateView = (EditTextBoxView) rootView.findViewById(R.id.edtTxt_EndDate);
        titleView = (TextView) rootView.findViewById(R.id.txt_title);
        endTimeTitleView = (TextView) rootView.findViewById(R.id.title_EndTime);
        startTimeView = (EditTextBoxView) rootView.findViewById(R.id.edtTxt_StartTime);
        durationView = (EditTextBoxView) rootView.findViewById(R.id.edtTxt_Duration);
        consultationsLayout = rootView.findViewById(R.id.tilConsultations);
        endTimeView = (TextView) rootView.findViewById(R.id.txt_EndTime);
        // The profile data must be a DoctorData; its durations drive the duration picker.
        DoctorData doctorData = (DoctorData) AppPreferences.getProfileData();
        scheduleDurations = doctorData.getScheduleDurations();
        durationLabels = new String[scheduleDurations.length];
        for (int i = 0; i < scheduleDurations.length; i++) {
            // For example, durations 10 and 15 become the labels "10 MIN" and "15 MIN".
            durationLabels[i] = scheduleDurations[i] + " MIN";
        }
        if (getSpecialEntryActivity() != null) {
            // Without extras, specialEditData stays null and the form opens as a new entry.
            if (getSpecialEntryActivity().getIntent().getExtras() != null) {
                specialEditData = getSpecialEntryActivity().getIntent().getParcelableExtra("extraSpecialEditData");
            }
        }

        populateFields();
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideKeyboardFromActivity(((SpecialEntryActivity) host));
        switch (v.getId()) {
            case R.id.btn_updateAdd:
                // The tag casts below rely on validateForm having confirmed that every field has a
                // value, since each value is written together with its tags.
                if (partialScheduleRadio.isChecked() && validateForm()) {
                    if (getSpecialEntryActivity() != null) {
                        // The end date is pushed forward 23*60+59 = 1439 minutes so the range
                        // covers the whole last day up to 23:59. The start time is sent as minutes
                        // from midnight.
                        SpecialEditData editData = new SpecialEditData(
                                new SimpleDate(
                                        ((int) startDateView.getTag(R.string.day)),
                                        ((int) startDateView.getTag(R.string.month)),
                                        ((int) startDateView.getTag(R.string.year))
                                ).getDateInMilliSec(),
                                DateTimeUtils.addMinutesToMillis(new SimpleDate(
                                        ((int) endDateView.getTag(R.string.day)),
                                        ((int) endDateView.getTag(R.string.month)),
                                        ((int) endDateView.getTag(R.string.year))
                                ).getDateInMilliSec(), 23 * 60 + 59),
                                new SimpleTime(
                                        ((int) startTimeView.getTag(R.string.hour)),
                                        ((int) startTimeView.getTag(R.string.minute))
                                ).getTotalMin(),
                                (int) durationView.getTag(),
                                Integer.parseInt(consultationsLayout.getValueForValidator()),
                                clusterNo);
                        // When editing, the existing cluster id is passed; a new entry passes
                        // null.
                        getSpecialEntryActivity().saveEntry(specialEditData != null ? specialEditData.getClusterId() : null, editData);
                    }
                } else if (unavailableRadio.isChecked() && isUnavailableFormValid() && getSpecialEntryActivity() != null) {
                    SpecialEditData editData = new SpecialEditData(
                            new SimpleDate(
                                    ((int) startDateView.getTag(R.string.day)),
                                    ((int) startDateView.getTag(R.string.month)),
                                    ((int) startDateView.getTag(R.string.year))
                            ).getDateInMilliSec(),
                            DateTimeUtils.addMinutesToMillis(new SimpleDate(
                                    ((int) endDateView.getTag(R.string.day)),
                                    ((int) endDateView.getTag(R.string.month)),
                                    ((int) endDateView.getTag(R.string.year))
                            ).getDateInMilliSec(), 23 * 60 + 59));
                    getSpecialEntryActivity().saveEntry(specialEditData != null ? specialEditData.getClusterId() : null, editData);
                }
                break;
            // Close behaves like the back button, and the host cast is unchecked here too.
            case R.id.imgBtn_close:
                ((SpecialEntryActivity) host).onBackPressed();
                break;
            case R.id.edtTxt_StartDate:
                hideKeyboard(context, startDateView);
                // The flag picks which bound applies: the start date is capped by the chosen end
                // date, and the end date cannot fall before the chosen start date.
                showDatePicker(startDateView, true);
                break;
            case R.id.edtTxt_EndDate:
                hideKeyboard(context, endDateView);
                showDatePicker(endDateView, false);
                break;
            case R.id.edtTxt_StartTime:
                hideKeyboard(context, startTimeView);
                showTimePicker();
                break;
            case R.id.edtTxt_Duration:
                // The selected index looks up both the label and the minutes, then the end time is
                // recomputed.
                DialogUtils.showStringListDialog(context, context.getResources().getString(R.string.duration), durationLabels, selection -> {
                    durationView.setValue(durationLabels[selection]);
                    durationView.setTag(scheduleDurations[selection]);
                    updateEndTime();
                });
                break;
            default:
                break;

        }
    }

    @Override
    protected void onLoadContent() {
        // The start time and duration listeners are not set here; enableSchedule attaches them and
        // disableSchedule removes them.
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        unavailableRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                disableSchedule();
            }
        });
        partialScheduleRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                enableSchedule();
            }
        });
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        consultationsLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; clearing the field blanks the shown end time.
                if (!consultationsLayout.getValueForValidator().isEmpty()) {
                    updateEndTime();
                } else {
                    endTimeView.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_special_entry;
    }

    private void updateEndTime() {
        // Does nothing until a start hour, a duration and a consultation count all exist.
        if (startTimeView.getTag(R.string.hour) != null && durationView.getTag() != null && !consultationsLayout.getValueForValidator().isEmpty()) {
            int duration = (int) durationView.getTag();
            int numberOfConsultations = Integer.parseInt(consultationsLayout.getValueForValidator());
            int startHour = (int) startTimeView.getTag(R.string.hour);
            int startMin = (int) startTimeView.getTag(R.string.minute);
            Calendar calendar = Calendar.getInstance();
            // clear() resets the calendar to the epoch date, so it sits on day 1 at midnight
            // before the hour is set.
            calendar.clear();
            calendar.set(Calendar.HOUR_OF_DAY, startHour);
            DoctorData doctorData = (DoctorData) AppPreferences.getProfileData();
            // Adds the start minutes plus duration and slack for each consultation. For example,
            // start 09:30, 15-minute slots, 4 consultations and 5 minutes of slack give 30 + 60 +
            // 20 = 110 minutes after 09:00, which is 10:50 AM.
            calendar.add(Calendar.MINUTE, startMin + (numberOfConsultations * duration) + (doctorData.getSchedulerSlackTime() * numberOfConsultations));
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            String time = timeFormat.format(calendar.getTime());
            endTimeView.setText(time);
            // Staying on day 1 means the schedule ends before midnight. For example, 22:00 plus
            // 150 minutes rolls over to day 2 and is marked invalid.
            endTimeView.setTag(R.string.is_valid, (calendar.get(Calendar.DAY_OF_MONTH) == 1));
        }
    }

    /**
     * Unavailable mode: the time fields stop responding to clicks, are dimmed to 30% and the end
     * time is hidden. Errors are cleared so marks from the other mode do not linger.
     */
    private void disableSchedule() {
        startTimeView.setOnClickListener(null);
        startTimeView.setAlpha(0.3f);
        durationView.setOnClickListener(null);
        durationView.setAlpha(0.3f);
        consultationsLayout.getEditText().setEnabled(false);
        consultationsLayout.setAlpha(0.3f);
        endTimeView.setVisibility(View.INVISIBLE);
        endTimeTitleView.setVisibility(View.INVISIBLE);
        clearErrors();
    }

    /**
     * Partial mode: restores the click handlers, full opacity and the end time display, and clears
     * any errors.
     */
    private void enableSchedule() {
        startTimeView.setOnClickListener(this);
        startTimeView.setAlpha(1.0f);
        durationView.setOnClickListener(this);
        durationView.setAlpha(1.0f);
        consultationsLayout.getEditText().setEnabled(true);
        consultationsLayout.setAlpha(1.0f);
        endTimeView.setVisibility(View.VISIBLE);
        endTimeTitleView.setVisibility(View.VISIBLE);
        clearErrors();
    }

    private SpecialEntryActivity getSpecialEntryActivity() {
        // Returns null for any other host so that callers skip the activity call.
        if (host instanceof SpecialEntryActivity) {
            return (SpecialEntryActivity) host;
        } else {
            return null;
        }
    }

    private void hideKeyboard(Context context, View view) {
        // Does nothing when the view or the input service is missing.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens on the date held in calendar, which showDatePicker sets just before. The chosen date
     * is written both as the box text and as year, month and day tags.
     */
    private DatePickerDialog createDatePickerDialog(EditTextBoxView targetView) {
        return new DatePickerDialog(context, (datePicker, year, month, day) -> {
            // DatePicker months are 0-based; the stored month tag is 1-based to match SimpleDate.
            month = month + 1;
            SimpleDate simpleTime = new SimpleDate(day, month, year);
            targetView.setValue(simpleTime.toString());
            targetView.setTag(R.string.year, year);
            targetView.setTag(R.string.month, month);
            targetView.setTag(R.string.day, day);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private boolean validateForm() {
        boolean valid = true;
        // Every check runs, without stopping early, so each empty field shows its own error at
        // once.
        if (!FormValidators.validateRequired(startDateView)) {
            valid = false;
        }
        if (!FormValidators.validateRequired(endDateView)) {
            valid = false;
        }
        if (!FormValidators.validateRequired(startTimeView)) {
            valid = false;
        }
        if (!FormValidators.validateRequired(durationView)) {
            valid = false;
        }
        if (!FormValidators.validateRequired(consultationsLayout)) {
            valid = false;
        }
        // The end time is checked only when every field is filled. A missing tag means it was
        // never computed, and it counts as invalid.
        if (valid && (endTimeView.getTag(R.string.is_valid) == null || !(boolean) endTimeView.getTag(R.string.is_valid))) {
            valid = false;
            showShortToast(R.string.invalid_end_time);
        }
        return valid;
    }

    private boolean isUnavailableFormValid() {
        boolean valid = true;
        if (!FormValidators.validateRequired(startDateView)) {
            valid = false;
        }
        if (!FormValidators.validateRequired(endDateView)) {
            valid = false;
        }
        return valid;
    }

    private void populateFields() {
        // New entries start in partial-schedule mode with empty fields.
        if (specialEditData == null) {
            enableSchedule();
            return;
        }
        titleView.setText(R.string.edit_special_entry);
        submitButton.setText(R.string.update);
        // Checking unavailable mirrors isAvailable; the partial radio is only set in the available
        // branch below.
        unavailableRadio.setChecked(!specialEditData.isAvailable());
        if (specialEditData.isAvailable()) {
            enableSchedule();
        } else {
            disableSchedule();
        }
        // The stored millis and minutes are split back into the same tag layout that the pickers
        // write.
        SimpleDate startDate = new SimpleDate(specialEditData.getDateStart());
        SimpleDate endDate = new SimpleDate(specialEditData.getDateEnd());
        SimpleTime simpleTime = new SimpleTime(specialEditData.getTimeStart());
        startDateView.setValue(startDate.getSlashDate());
        startDateView.setTag(R.string.year, startDate.getYear());
        startDateView.setTag(R.string.month, startDate.getMonth());
        startDateView.setTag(R.string.day, startDate.getDay());
        endDateView.setValue(endDate.getSlashDate());
        endDateView.setTag(R.string.year, endDate.getYear());
        endDateView.setTag(R.string.month, endDate.getMonth());
        endDateView.setTag(R.string.day, endDate.getDay());
        // Unavailable entries have no time fields to restore.
        if (specialEditData.isAvailable()) {
            startTimeView.setValue(simpleTime.toString());
            startTimeView.setTag(R.string.hour, simpleTime.getHour());
            startTimeView.setTag(R.string.minute, simpleTime.getMin());
            durationView.setValue(String.format(Locale.getDefault(), "%d MIN", specialEditData.getDuration()));
            durationView.setTag(specialEditData.getDuration());
            consultationsLayout.getEditText().setText(String.valueOf(specialEditData.getConsultationCount()));
            partialScheduleRadio.setChecked(specialEditData.isAvailable());
        }
        // Recomputes the end-time validity tag so that an unchanged edit can still pass
        // validateForm.
        updateEndTime();
    }

    private void clearErrors() {
        startDateView.setErrorFromValidator(null);
        endDateView.setErrorFromValidator(null);
        startTimeView.setErrorFromValidator(null);
        durationView.setErrorFromValidator(null);
        consultationsLayout.setErrorFromValidator(null);
    }

    private void setMinDate(DatePicker datePicker) {
        // Until a start date is chosen, only the today-minimum set in showDatePicker applies.
        if (startDateView.getTag(R.string.day) != null) {
            SimpleDate simpleDate = new SimpleDate(
                    (int) startDateView.getTag(R.string.day),
                    (int) startDateView.getTag(R.string.month),
                    (int) startDateView.getTag(R.string.year)
            );
            datePicker.setMinDate(simpleDate.getDateInMilliSec());
        }
    }

    private void setMaxDate(DatePicker datePicker) {
        if (endDateView.getTag(R.string.day) != null) {
            SimpleDate simpleDate = new SimpleDate(
                    (int) endDateView.getTag(R.string.day),
                    (int) endDateView.getTag(R.string.month),
                    (int) endDateView.getTag(R.string.year)
            );
            datePicker.setMaxDate(simpleDate.getDateInMilliSec());
        }
    }

    private void setCalendarFromView(EditTextBoxView target) {
        // Needs all three tags, otherwise the picker opens on today. The month tag is reduced by 1
        // to match Calendar's 0-based months.
        if (target.getTag(R.string.year) != null && target.getTag(R.string.month) != null && target.getTag(R.string.day) != null) {
            calendar.set(Calendar.YEAR, (int) target.getTag(R.string.year));
            calendar.set(Calendar.MONTH, (int) target.getTag(R.string.month) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, (int) target.getTag(R.string.day));
        }
    }

    /**
     * Any exception while building the dialog is printed, and the picker is not shown.
     */
    private void showDatePicker(EditTextBoxView target, boolean applyMaxDate) {
        try {
            calendar = Calendar.getInstance();
            setCalendarFromView(target);
            DatePickerDialog datePickerDialog = createDatePickerDialog(target);
            DatePicker datePicker = datePickerDialog.getDatePicker();
            // Setting the minimum one second before now keeps today selectable and blocks past
            // dates. For the end date, setMinDate may then raise the minimum to the start date.
            datePicker.setMinDate(System.currentTimeMillis() - 1000);
            if (applyMaxDate) {
                setMaxDate(datePicker);
            } else {
                setMinDate(datePicker);
            }
            datePickerDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showTimePicker() {
        // Opens at the stored time, or at 12:00 when none is set; false selects the 12-hour clock.
        TimePickerDialog timePicker = new TimePickerDialog(
                context,
                timeSetListener,
                startTimeView.getTag(R.string.hour) != null ? (int) startTimeView.getTag(R.string.hour) : 12,
                startTimeView.getTag(R.string.minute) != null ? (int) startTimeView.getTag(R.string.minute) : 0,
                false
        );
        timePicker.setTitle(context.getString(R.string.select_time));
        timePicker.show();
    }
}
