/*
 * Shows one past appointment card: the other party's name and picture, the date, a time line or
 * consultation timer, a status coloured by kind, and buttons for a description dialog and a close
 * action. bind drives everything from the PastAppointment. It fills the texts, calls
 * applyStatusStyle for colours, attaches click handlers that pass the appointment to the
 * PastAppointmentListener, then lays out the close and document buttons. The status strings
 * "Consulted" and "Dropped" decide which time text appears, whether the timer digits are filled
 * and whether the close button shows. The description dialog is kept in a field so one card never
 * opens it twice at once.
 */
package com.tallevan.sehatkahani.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AlertDialog;

import com.tallevan.sehatkahani.callbacks.TextProvider;
import com.tallevan.sehatkahani.components.PlaceHolderView;
import com.tallevan.sehatkahani.entities.CaseDetails;
import com.tallevan.sehatkahani.entities.PastAppointment;
import com.tallevan.sehatkahani.listeners.PastAppointmentListener;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.tasks.Logger;
import com.tallevan.sehatkahani.utils.AppLogger;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.ui.holder.BindableViewHolder;

import org.joda.time.Minutes;
import org.joda.time.base.AbstractInstant;

public class PastAppointmentViewHolder2 extends BindableViewHolder<PastAppointment> {
    private PlaceHolderView doctorImage;
    private TextView nameText;
    private TextView statusText;
    private TextView dateText;
    private TextView durationText;
    private TextView hoursFirstText;
    private TextView hoursSecondText;
    private TextView minutesFirstText;
    private TextView minutesSecondText;
    private View statusColorBar;
    private TextView titleText;
    private View documentButton;
    private View closeButton;

    private PastAppointment appointment;
    private Context context;
    private AlertDialog descriptionDialog;
    private PastAppointmentListener listener;
    private TextProvider caseRepository;

    public PastAppointmentViewHolder2(ViewGroup p, int layoutId, PastAppointmentListener listener, TextProvider textProvider) {
        super(p, layoutId);
        this.listener = listener;
        this.context = itemView.getContext();
        this.caseRepository = textProvider;
    }

    /**
     * Converts both times to Joda instants and counts whole minutes between them. The arguments
     * run end to start, so a normal booking gives a negative count that Math.abs makes positive.
     * Example: start 10:00 and end 10:45 give -45, returned as 45.
     */
    private long getDurationMinutes() {
        AbstractInstant end = AppUtils.toJodaDateTime(appointment.getEndTime());
        AbstractInstant start = AppUtils.toJodaDateTime(appointment.getStartTime());
        long minuteDiff = Minutes.minutesBetween(end.toInstant(), start.toInstant()).getMinutes();

        Logger.getInstance().logInfo("timer", "mins difference" + Math.abs(minuteDiff));
        return Math.abs(minuteDiff);
    }

    private void setTimerFromDuration() {
        long duration = getDurationMinutes();
        // Splits total minutes into hours and remainder, so 135 becomes 2 hours and 15 minutes,
        // each shown across a pair of digit views.
        long hours = duration / 60;
        long minutes = duration % 60;
        setTimerDigits(hours, minutes);
    }

    /**
     * With the close button gone, the document button is pinned to the parent's end so it takes
     * over the freed corner.
     */
    private void hideCloseButton() {
        closeButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) documentButton.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        documentButton.setLayoutParams(params);
    }

    private void setTimerDigits(long hours, long minutes) {
        AppUtils.setDigitPair(hours, hoursFirstText, hoursSecondText);
        AppUtils.setDigitPairAlt(minutes, minutesFirstText, minutesSecondText);
    }


    /**
     * The colour bar under the card and the status text share one colour, taken from the resource
     * id.
     */
    private void setStatus(String status, @ColorRes int color) {
        statusColorBar.setBackgroundColor(context.getResources().getColor(color));
        statusText.setTextColor(context.getResources().getColor(color));
        statusText.setText(status);
    }

    private void applyStatusStyle() {
        int statusCode;
        // Maps status text to a code; an unknown status gets -1 and is shown as is in the
        // accent colour.
        switch (appointment.getStatus()) {
            case "Missed":
                statusCode = 1;
                break;
            case "Cancelled":
                statusCode = 0;
                break;
            case "Dropped":
                statusCode = 3;
                break;
            case "Rejected":
                statusCode = 2;
                break;
            case "Expired":
                statusCode = 5;
                break;
            case "Consulted":
                statusCode = 4;
                break;
            default:
                statusCode = -1;
                break;
        }
        // Expired (code 5) shows a localised string instead of the raw status, in the accent
        // colour. Each other known code shows the status text in its own colour.
        switch (statusCode) {
            case 0:
                setStatus(appointment.getStatus(), R.color.cancelled_appointment);
                break;
            case 1:
                setStatus(appointment.getStatus(), R.color.missed_appointment);
                break;
            case 2:
                setStatus(appointment.getStatus(), R.color.rejected_appointment);
                break;
            case 3:
                setStatus(appointment.getStatus(), R.color.dropped_appointment);
                break;
            case 4:
                setStatus(appointment.getStatus(), R.color.consulted_appointment);
                break;
            case 5:
                setStatus(context.getString(R.string.mynoshow), R.color.colorAccent);

                break;
            default:
                setStatus(appointment.getStatus(), R.color.colorAccent);
                break;
        }
    }

    /**
     * Pins the close button to the parent's end, then gives the document button new parameters.
     * These place it left of the close button with a 7 pixel top margin and a 10 pixel end margin,
     * replacing any earlier rules such as the end alignment set by hideCloseButton.
     */
    private void showCloseButton() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        closeButton.setLayoutParams(params);
        closeButton.setVisibility(View.VISIBLE);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.LEFT_OF, R.id.imgBtnClose);
        params.setMargins(0, 7, 0, 0);
        params.setMarginEnd(10);
        documentButton.setLayoutParams(params);
    }

    /**
     * Builds the dialog text from the description plus a case suffix. For the literal "No
     * Description" only the case number line is added; otherwise a "Booked as Follow up: Yes" line
     * comes first, then "Case No: " with caseRepository's formatting of the case id.
     */
    private void showDescription(PastAppointment appointment) {
        String description = appointment.getDescription();
        String caseId = "";
        try {
            CaseDetails caseDetails = appointment.getCaseDetail();
            if (caseDetails != null) {
                AppLogger.logDebug("herecase", "" + caseRepository.formatText(caseDetails.getCaseId()));
                if (appointment.getDescription().equals("No Description")) {
                    caseId = caseId + "\nCase No: " + caseRepository.formatText(caseDetails.getCaseId()) + "\n";
                } else {
                    caseId = caseId + "\nBooked as Follow up: Yes\n";
                    caseId = caseId + "Case No: " + caseRepository.formatText(caseDetails.getCaseId()) + "\n";
                }
            }
        } catch (Exception e) {
            // Any failure while reading case details is printed and dropped, so the dialog still
            // opens with whatever suffix was built before the failure.
            e.printStackTrace();
        }
        String desc = description + caseId;
        // A dialog already on screen for this card blocks a new one, so repeated taps do not stack
        // dialogs.
        if (descriptionDialog != null && descriptionDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_description));
        builder.setMessage(desc);
        builder.setNegativeButton(R.string.close, (dialog, which) -> {
            dialog.cancel();
        });

        // show() both creates and displays the dialog; the returned instance is kept for the check
        // above.
        descriptionDialog = builder.show();
    }

    @Override
    protected void setupViews(View v) {
        documentButton = v.findViewById(R.id.imgBtnDocument);
        doctorImage = v.findViewById(R.id.imgDoctor);
        nameText = v.findViewById(R.id.txtName);
        statusText = v.findViewById(R.id.txtStatus);
        dateText = v.findViewById(R.id.appoint_date);
        durationText = v.findViewById(R.id.appoint_duration);
        hoursFirstText = v.findViewById(R.id.ctimeHoursFirst);
        hoursSecondText = v.findViewById(R.id.ctimeHoursSecond);
        minutesFirstText = v.findViewById(R.id.ctimeMinsFirst);
        minutesSecondText = v.findViewById(R.id.ctimeMinsSecond);
        statusColorBar = v.findViewById(R.id.appoint_bottom_color);
        titleText = v.findViewById(R.id.txtItemTitle);
        closeButton = v.findViewById(R.id.imgBtnClose);
        LinearLayout durationLayout = v.findViewById(R.id.ll_duration);
        View separator = v.findViewById(R.id.viewSeparator);

    }

    @Override
    public void bind(PastAppointment data) {
        appointment = data;

        // In a non-patient session the patient is shown when present. Otherwise, including in
        // patient sessions, the doctor is shown if present.
        if (!SessionManager.getInstance().isPatient() && data.getPatientData() != null) {
            nameText.setText(data.getPatientData().getFullName());
            doctorImage.loadImage(data.getPatientData().getProfileImage(), data.getPatientData().getFullName());
        } else if (data.getDoctorData() != null) {
            nameText.setText(data.getDoctorData().getFullName());
            doctorImage.loadImage(data.getDoctorData().getProfileImage(), data.getDoctorData().getFullName());
        }
        titleText.setText(R.string.session_time);
        // An appointment date of 0 means none was set, so the start time supplies the date
        // instead.
        if (data.getAppointmentDate() != 0) {
            dateText.setText(AppUtils.formatMillis(data.getAppointmentDate(), "MMM dd yyyy"));
        } else {
            dateText.setText(AppUtils.formatMillis(data.getStartTime(), "MMM dd yyyy"));
        }

        // Time text depends on status. Consulted and Dropped get the timer plus a start-to-end
        // range. Rejected and Cancelled show only the start time for instant consultations.
        // Rejected non-instant uses the start_to_end format string, while Cancelled and every
        // other status use DateTimeUtils.formatTimeRange or, when instant, the start time.
        if (!data.getStatus().equals("Consulted") && !data.getStatus().equals("Dropped")) {
            if (data.getStatus().equals("Rejected")) {
                if (data.isInstantConsultation()) {
                    durationText.setText(String.valueOf(AppUtils.formatMillis(data.getStartTime(), "h:mm a")).toLowerCase());
                } else {
                    durationText.setText(String.format(AppUtils.getString(R.string.start_to_end_time_format), String.valueOf(AppUtils.formatMillis(data.getStartTime(), "h:mm a")).toLowerCase(), String.valueOf(AppUtils.formatMillis(data.getEndTime(), "h:mm a")).toLowerCase()));

                }
            } else if (data.getStatus().equals("Cancelled")) {
                if (data.isInstantConsultation()) {
                    durationText.setText(String.valueOf(AppUtils.formatMillis(data.getStartTime(), "h:mm a")).toLowerCase());
                } else {
                    durationText.setText(DateTimeUtils.formatTimeRange(data.getStartTime(), data.getEndTime()));
                }

            } else {
                // This range is always overwritten by one of the two branches that follow.
                durationText.setText(DateTimeUtils.formatTimeRange(data.getStartTime(), data.getEndTime()));
                if (data.isInstantConsultation()) {
                    durationText.setText(String.valueOf(AppUtils.formatMillis(data.getStartTime(), "h:mm a")).toLowerCase());
                } else {
                    durationText.setText(DateTimeUtils.formatTimeRange(data.getStartTime(), data.getEndTime()));
                }

            }
        } else {
            // Only these two statuses fill the hour and minute digit views.
            setTimerFromDuration();
            durationText.setText(String.format(AppUtils.getString(R.string.start_to_end_time_format), String.valueOf(AppUtils.formatMillis(data.getStartTime(), "h:mm a")).toLowerCase(), String.valueOf(AppUtils.formatMillis(data.getEndTime(), "h:mm a")).toLowerCase()));
        }
        applyStatusStyle();


        // The click re-checks status and listener at tap time. For a consultation, the appointment
        // id is copied into id when present; otherwise the record is flagged as an instant
        // consultation. These changes stay on the data object after the listener receives it.
        closeButton.setOnClickListener(v -> {
            if ((data.getStatus().equals("Consulted") || data.getStatus().equals("Dropped")) && listener != null) {
                if (data.isConsultation()) {
                    if(data.getAppointmentId() != null)
                        data.setId(data.getAppointmentId());
                    else
                        data.setInstantConsultation(true);
                }
                listener.onAppointmentCancelled(data);
            }
        });

        // The picture and the name both open the appointment through onAppointmentViewed.
        doctorImage.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAppointmentViewed(data);
            }
        });
        nameText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAppointmentViewed(data);
            }
        });
        // The document button ignores the listener and opens the description dialog for this
        // card's data.
        documentButton.setOnClickListener(v -> {
            showDescription(data);
        });


        // Layout rules follow status and listener: the side-by-side arrangement only when a
        // listener exists for Consulted or Dropped.
        if ((data.getStatus().equals("Consulted") || data.getStatus().equals("Dropped")) && listener != null) {
            showCloseButton();
        } else {
            hideCloseButton();
        }
        // Visibility is then set from status alone: VISIBLE for Consulted or Dropped even without
        // a listener, INVISIBLE otherwise. This replaces the GONE set by hideCloseButton, while
        // the layout rules it applied stay in place.
        closeButton.setVisibility(data.getStatus().equals("Consulted") || data.getStatus().equals("Dropped") ? View.VISIBLE : View.INVISIBLE);

    }
}
