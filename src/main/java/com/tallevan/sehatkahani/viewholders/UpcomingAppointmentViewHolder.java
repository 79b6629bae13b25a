/*
 * Binds an upcoming appointment row with the date, the time range, the other party's name and
 * picture, and a status area that changes with how close the appointment is. bindTiming compares
 * the appointment date with the current time and shows a day count, an hours-and-minutes
 * countdown, a consultation button for patients once the slot has begun, or a no-show label, or
 * else collapses and hides the row. The close button opens a cancel dialog; the chosen or typed
 * reason is stored on the appointment and reported as "Cancelled". The document button opens a
 * dialog with the description and case details, but only when a description exists. Row views are
 * found in setupViews, and each bind re-runs bindTiming because an earlier bind may have collapsed
 * this recycled row.
 */
package com.tallevan.sehatkahani.viewholders;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.PlaceHolderView;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.entities.CaseDetails;
import com.tallevan.sehatkahani.entities.PastAppointment;
import com.tallevan.sehatkahani.tasks.FormValidator;
import com.tallevan.sehatkahani.callbacks.TextProvider;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.listeners.PastAppointmentListener;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.tallevan.sehatkahani.utils.AppLogger;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import app.ui.holder.BindableViewHolder;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class UpcomingAppointmentViewHolder extends BindableViewHolder<PastAppointment> {

    private PlaceHolderView doctorImage;
    private TextView nameText;
    private ImageButton documentButton;
    private ImageButton closeButton;
    private TextView dateText;
    private TextView durationText;
    private PastAppointmentListener listener;
    private LinearLayout timerLayout;
    private TextView hoursFirstText;
    private TextView hoursSecondText;
    private TextView minsFirstText;
    private TextView minsSecondText;
    private TextView daysText;
    private PastAppointment appointment;
    /**
     * Kept so a second tap on the close button does not open another cancel dialog while one is
     * showing.
     */
    private Dialog cancelDialog;
    private Context context;
    private View itemView;
    private View timeLayout;
    private Button consultationButton;
    /**
     * Kept for the same guard on the description dialog, which is checked both before a tap opens
     * it and inside showDescriptionDialog.
     */
    private AlertDialog descriptionDialog;
    /**
     * Optional; when present, it supplies the case text shown in the description dialog in place
     * of the plain case number.
     */
    private TextProvider caseListener;

    /**
     * The view fields are assigned in setupViews, not here.
     */
    public UpcomingAppointmentViewHolder(Context context, ViewGroup parent, int layoutResId, PastAppointmentListener listener, TextProvider caseListener) {
        super(parent, layoutResId);
        this.listener = listener;
        this.context = context;
        this.caseListener = caseListener;

    }

    /**
     * Hides the keyboard twice: once through AppUtils and once directly through the input method
     * manager, using the reason field's window token.
     */
    private void hideKeyboard(TextInputLayout reasonText) {
        AppUtils.hideKeyboard(reasonText, context);

        IBinder windowToken = reasonText.getEditText().getWindowToken();
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Used once the appointment can no longer be cancelled: the close button is hidden and the
     * document button is aligned to the parent's end.
     */
    private void resetButtonLayout() {
        closeButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams documentParams = (RelativeLayout.LayoutParams) documentButton.getLayoutParams();
        documentParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        documentButton.setLayoutParams(documentParams);
    }

    /**
     * The reason is set on the appointment before notifying, so the listener receives it in the
     * same object.
     */
    private void cancelAppointment(String reason) {
        appointment.setCancelReason(reason);
        listener.onAppointmentNoteAdded(appointment, "Cancelled");
    }

    private void showCancelDialog() {
        if (cancelDialog != null && cancelDialog.isShowing()) {
            return;
        }

        // A new dialog is built each time. It cannot be cancelled by back or outside taps, so only
        // the close button or a successful submit dismisses it.
        cancelDialog = new Dialog(context);
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setCancelable(false);
        cancelDialog.setContentView(R.layout.view_cancel_appointment_dialog);
        TextInputLayout cancelReasonLayout = cancelDialog.findViewById(R.id.tilReason);
        Button cancelBtn = cancelDialog.findViewById(R.id.btnCancel);
        ImageButton closeBtn = cancelDialog.findViewById(R.id.imgBtn_close);
        RadioGroup radioGroup = cancelDialog.findViewById(R.id.radioGroup);
        RadioButton radioBtn1 = cancelDialog.findViewById(R.id.radioButton);
        RadioButton radioBtn2 = cancelDialog.findViewById(R.id.radioButton2);
        // The first option is preselected, so submitting right away uses its text as the reason.
        radioBtn1.setChecked(true);
        // Non-patient sessions see doctor-side wording for the first two options.
        if (!SessionManager.getInstance().isPatient()) {
            radioBtn1.setText(R.string.doc_is_busy);
            radioBtn2.setText(R.string.doc_not_available);
        }

        // the third option lets the user type a custom reason
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioButton3) {
                cancelReasonLayout.setVisibility(View.VISIBLE);
            } else {
                hideKeyboard(cancelReasonLayout);
                cancelReasonLayout.setVisibility(View.GONE);
            }
        });

        cancelBtn.setOnClickListener(view -> {
            // With the custom option, the dialog stays open when validation of the typed reason
            // fails. For any other option, the checked button's text becomes the reason.
            if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton3
                    && FormValidator.validateRequired(cancelReasonLayout)) {
                hideKeyboard(cancelReasonLayout);
                cancelAppointment(cancelReasonLayout.getText());
                cancelDialog.dismiss();
            } else if (radioGroup.getCheckedRadioButtonId() != R.id.radioButton3) {
                hideKeyboard(cancelReasonLayout);
                RadioButton rb = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                cancelAppointment(rb.getText().toString());
                cancelDialog.dismiss();
            }
        });
        closeBtn.setOnClickListener(view -> {
            hideKeyboard(cancelReasonLayout);
            cancelDialog.cancel();
        });

        cancelDialog.show();
    }

    private void showDocumentButton() {
        // Pins the close button to the end and places the document button to its left, with a top
        // margin of 7 and an end margin of 10 pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        closeButton.setLayoutParams(params);
        closeButton.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams documentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        documentParams.addRule(RelativeLayout.LEFT_OF, R.id.imgBtnClose);
        documentParams.setMargins(0, 7, 0, 0);
        documentParams.setMarginEnd(10);
        documentButton.setLayoutParams(documentParams);
    }

    private void showDescriptionDialog(PastAppointment appointment) {

        String desc = appointment.getDescription();
        String caseNo = "";

        // If building the case text throws, caseNo keeps whatever was built so far and the dialog
        // still opens.
        try {
            CaseDetails details = appointment.getCaseDetail();
            if (details != null) {

                caseNo += "";
                // Any case detail marks the appointment as a follow-up. The case line then comes
                // from caseListener.formatText with the case id, or falls back to "Case No: " and
                // the case number.
                caseNo = caseNo + "\nBooked as Follow up: " +
                        "Yes" +
                        "\n";

                AppLogger.logDebug("caseholder",""+details.getCaseNo());
                caseNo = caseListener!=null ?  caseNo + caseListener.formatText(details.getCaseId()) : caseNo +
                        "Case No: "+
                        details.getCaseNo() +
                        "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (descriptionDialog != null && descriptionDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.title_description));
        alertDialogBuilder
                .setMessage(desc + caseNo)
                .setNegativeButton(R.string.close, (dialog, which) -> dialog.cancel());
        descriptionDialog = alertDialogBuilder.show();

    }
    @Override
    protected void setupViews(View view) {
        itemView = view;
        // Restores visibility and full-width layout params because setNoShowState can collapse the
        // item view to zero size.
        view.setVisibility(View.VISIBLE);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        doctorImage = view.findViewById(R.id.imgDoctor);
        nameText = view.findViewById(R.id.txtName);
        closeButton = view.findViewById(R.id.imgBtnClose);
        documentButton = view.findViewById(R.id.imgBtnDocument);
        dateText = view.findViewById(R.id.appoint_date);
        durationText = view.findViewById(R.id.appoint_duration);
        hoursFirstText = view.findViewById(R.id.timeHoursFirst);
        hoursSecondText = view.findViewById(R.id.timeHoursSecond);
        minsFirstText = view.findViewById(R.id.timeMinsFirst);
        minsSecondText = view.findViewById(R.id.timeMinsSecond);
        daysText = view.findViewById(R.id.appoint_duration_days);
        timerLayout = view.findViewById(R.id.timerDigits);
        timeLayout = view.findViewById(R.id.ll_time);
        consultationButton = view.findViewById(R.id.btnConsultation);
    }

    /**
     * Replaces the time display with a consultation button that reports the appointment to the
     * listener as "Pending".
     */
    private void showPendingButton() {
        timeLayout.setVisibility(View.GONE);
        consultationButton.setVisibility(View.VISIBLE);
        consultationButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onAppointmentNoteAdded(appointment, "Pending");
            }
        });
    }

    /**
     * false collapses the row to 0 by 0 and GONE so it takes no space in the list; true keeps the
     * row and shows the no-show label in place of the timer and button.
     */
    private void setNoShowState(boolean isNoShow) {
        if (!isNoShow) {
            itemView.setVisibility(View.GONE);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
            daysText.setText(R.string.appointment_noshow);
            daysText.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
            timerLayout.setVisibility(View.GONE);
            consultationButton.setVisibility(View.GONE);
        }
    }

    private void bindTiming(PastAppointment appointment) {
        itemView.setVisibility(View.VISIBLE);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // Dates are compared by year and then by day of year, so the time of day matters only in
        // the same-day minute checks below.
        DateTime appointmentDate = new DateTime(appointment.getAppointmentDate());
        DateTime currentDate = new DateTime();

        if (appointmentDate.getYear() == currentDate.getYear()) {
            // An appointment on an earlier day of this year is hidden entirely.
            if (appointmentDate.getDayOfYear() < currentDate.getDayOfYear()) {
                resetButtonLayout();
                setNoShowState(false);
            } else if (appointmentDate.getDayOfYear() == currentDate.getDayOfYear()) {
                // Start and end times are compared as minutes of the UTC day. Example: a start of
                // 600 and a current UTC minute of 525 leave 75 minutes, shown as 1 hour and 15
                // minutes.
                if (appointment.getStartTime() > DateTimeUtils.toUtcMinuteOfDay(currentDate.getMinuteOfDay())) {
                    long remainingMinsTillAppointmentStart = appointment.getStartTime() -
                            DateTimeUtils.toUtcMinuteOfDay(currentDate.getMinuteOfDay());
                    long remainingHrs = remainingMinsTillAppointmentStart / 60;
                    long remainingMins = remainingMinsTillAppointmentStart % 60;
                    showCountdown(remainingHrs, remainingMins);
                    showDocumentButton();
                } else {
                    // Once the start time has passed, the countdown shows zeros and patients get
                    // the consultation button.
                    resetButtonLayout();
                    showCountdown(0, 0);
                    if (SessionManager.getInstance().isPatient()) {
                        showPendingButton();
                    }

                    // once the slot has ended, it stays visible as a no-show for 30 minutes, then it is hidden
                    if (appointment.getEndTime() <= DateTimeUtils.toUtcMinuteOfDayFromZone(currentDate.getMinuteOfDay())) {
                        // Example: an end of 540 and a current minute of 575 give 35, which is
                        // more than 30, so isNoShow is true and setNoShowState(false) hides the
                        // row. At 560 the difference is 20 and the no-show label shows.
                        boolean isNoShow = DateTimeUtils.toUtcMinuteOfDay(currentDate.getMinuteOfDay()) -
                                appointment.getEndTime() > 30;
                        setNoShowState(!isNoShow);
                    }
                }

            } else if (appointmentDate.getDayOfYear() > currentDate.getDayOfYear()) {
                showDaysRemaining(appointmentDate, currentDate);
            }
        } else if (appointmentDate.getYear() < currentDate.getYear()) {
            resetButtonLayout();
            setNoShowState(false);
        } else {
            // For a later year, the count is the number of whole 24-hour periods until the
            // appointment. Example: 36 hours ahead gives 1, which uses the singular format.
            final Duration duration = new Duration(currentDate, appointmentDate);
            long days = Math.abs(duration.getStandardDays());
            daysText.setText(String.format(AppUtils.getString(
                    days > 1 ? R.string.days_format : R.string.day_format), days));
            daysText.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
            timerLayout.setVisibility(View.GONE);
            consultationButton.setVisibility(View.GONE);
            showDocumentButton();
        }
    }

    @Override
    public void bind(PastAppointment appoint) {
        // Stored for the cancel and pending handlers, which read this field rather than the
        // parameter.
        appointment = appoint;

        // bindTiming runs first and may collapse the row, but the remaining text and listeners are
        // still set.
        bindTiming(appoint);

        durationText.setTextSize(13F);
        dateText.setText(AppUtils.formatMillis(appoint.getAppointmentDate(), "MMM dd yyyy"));
        durationText.setText(DateTimeUtils.formatTimeRange(appoint.getStartTime(), appoint.getEndTime()));
        // Non-patient sessions see the patient's name and image when patient data exists;
        // otherwise the doctor's are shown if present.
        if (!SessionManager.getInstance().isPatient() && appoint.getPatientData() != null) {
            nameText.setText(appoint.getPatientData().getFullName());
            doctorImage.loadImage(appoint.getPatientData().getProfileImage(), appoint.getPatientData().getFullName());
        } else if (appoint.getDoctorData() != null) {
            nameText.setText(appoint.getDoctorData().getFullName());
            doctorImage.loadImage(appoint.getDoctorData().getProfileImage(), appoint.getDoctorData().getFullName());
        }

        closeButton.setOnClickListener(view -> showCancelDialog());

        doctorImage.setOnClickListener(view -> {
            listener.onAppointmentViewed(appoint);
        });

        nameText.setOnClickListener(view -> {
            listener.onAppointmentViewed(appoint);
        });

        // Without a description the document button's listener is cleared, so a recycled row does
        // not keep the listener from an earlier item.
        if (TextUtils.isEmpty(appoint.getDescription())) {
            documentButton.setOnClickListener(null);
            return;
        }

        // Taps while the description dialog is already open are ignored.
        documentButton.setOnClickListener(view -> {
            if (descriptionDialog == null || !descriptionDialog.isShowing()) {
                showDescriptionDialog(appoint);
            }
        });
    }

    /**
     * Called only within the same year, so the day-of-year difference is positive. Example: day
     * 100 against a current day of 97 gives 3 and the plural format, while a difference of 1 uses
     * the singular format.
     */
    private void showDaysRemaining(DateTime appointmentDate, DateTime currentDate) {
        int days = appointmentDate.getDayOfYear() - currentDate.getDayOfYear();
        daysText.setText(String.format(AppUtils.getString(days > 1 ?
                R.string.days_format : R.string.day_format), days));
        daysText.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.VISIBLE);
        timerLayout.setVisibility(View.GONE);
        consultationButton.setVisibility(View.GONE);
        showDocumentButton();
    }

    /**
     * Hours go through setDigitPair and minutes through setDigitPairAlt, each written to a pair of
     * digit views. The day text and consultation button are hidden while the timer shows.
     */
    private void showCountdown(long hours, long mins) {
        AppUtils.setDigitPair(hours, hoursFirstText, hoursSecondText);
        AppUtils.setDigitPairAlt(mins, minsFirstText, minsSecondText);
        timerLayout.setVisibility(View.VISIBLE);
        daysText.setVisibility(View.GONE);
        timeLayout.setVisibility(View.VISIBLE);
        consultationButton.setVisibility(View.GONE);
    }
}
