package com.tallevan.sehatkahani.listeners;

import com.tallevan.sehatkahani.entities.PastAppointment;

/**
 * Actions on an appointment row: view it, cancel it, or set its status with a note.
 */
public interface PastAppointmentListener {
    void onAppointmentViewed(PastAppointment pastAppointment);

    void onAppointmentCancelled(PastAppointment pastAppointment);

    void onAppointmentNoteAdded(PastAppointment pastAppointment, String status);
}
