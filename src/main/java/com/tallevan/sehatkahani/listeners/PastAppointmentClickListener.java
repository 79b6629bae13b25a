package com.tallevan.sehatkahani.listeners;

import com.tallevan.sehatkahani.entities.PastAppointment;

/**
 * Called when a past appointment row is tapped.
 */
public interface PastAppointmentClickListener {
    void onAppointmentClick(PastAppointment appointment);
}
