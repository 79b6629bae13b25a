/*
 * Binds one past appointment to a list row showing its description, date, elapsed duration and a
 * document icon, and hands the bound appointment to the click listener. Binding also writes to the
 * appointment. Rows without an appointment id are marked as instant consultations, and the others
 * get their id set from the appointment id. The listener therefore receives the adjusted object.
 */
package com.tallevan.sehatkahani.viewholders;

import android.view.View;

import com.tallevan.sehatkahani.entities.PastAppointment;
import com.tallevan.sehatkahani.listeners.PastAppointmentClickListener;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.ImageView;
import com.tenpearls.android.components.TextView;

import app.util.DateUtils;

import java.util.concurrent.TimeUnit;

public class PastAppointmentViewHolder
        extends BaseViewHolder
{
    private PastAppointment appointment;
    private ImageView documentIcon;
    private TextView descriptionView;
    private TextView dateView;
    private TextView durationView;
    private PastAppointmentClickListener listener;
    private String hoursFormat = "%dhrs";
    private String minutesFormat = "%dmins";
    private String secondsFormat = "%dsecs";

    public PastAppointmentViewHolder(
            View layout,
            PastAppointmentClickListener listener
    )
    {
        super(layout);

        this.descriptionView = layout.findViewById(R.id.txtDescription);
        this.durationView = layout.findViewById(R.id.txtDuration);
        this.documentIcon = layout.findViewById(R.id.ivDocument);
        this.dateView = layout.findViewById(R.id.txtDate);

        this.listener = listener;
    }

    @Override
    public void bind(Object data)
    {
        this.appointment = (PastAppointment) data;
        descriptionView.setText(this.appointment.getDescription());
        durationView.setText(getDurationText());
        dateView.setText(DateUtils.formatMillis(appointment.getStartTime(), DateTimeUtils.dateFormatDayMonthYear));

        // No appointment id selects the grey icon; any id selects the green one.
        documentIcon.setImageResource(
                this.appointment.getAppointmentId() == null ? R.drawable.ic_document_grey :
                                                              R.drawable.ic_document_green);

        if ( this.appointment.getAppointmentId() == null ) {
            this.appointment.setInstantConsultation(Boolean.valueOf(true));
        } else {
            this.appointment.setId(this.appointment.getAppointmentId());
        }
    }

    /**
     * Takes end minus start in milliseconds. It shows whole seconds under a minute, whole minutes
     * under an hour, and otherwise whole hours, always truncating. For example, 90,000 ms is 90 s,
     * which gives 1 minute, so "1mins". 5,400,000 ms is 5,400 s, or 90 minutes, which gives 1
     * hour, so "1hrs".
     */
    public String getDurationText()
    {
        long duration = this.appointment.getEndTime() - this.appointment.getStartTime();
        long secondsCount = TimeUnit.MILLISECONDS.toSeconds(duration);

        if ( secondsCount < 60 ) {
            return String.format(this.secondsFormat, secondsCount);
        }

        long minutesCount = secondsCount / 60;

        if ( minutesCount < 60 ) {
            return String.format(this.minutesFormat, minutesCount);
        }

        long hoursCount = TimeUnit.MINUTES.toHours(minutesCount);

        return String.format(this.hoursFormat, hoursCount);
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        if ( this.listener != null ) {
            // Passes the appointment from the latest bind; before any bind it is null.
            this.listener.onAppointmentClick(this.appointment);
        }
    }
}
