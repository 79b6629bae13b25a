package com.tallevan.sehatkahani.listeners;

import com.tallevan.sehatkahani.entities.ChildMedication;

/**
 * Called when a medication row of the medication history is picked.
 */
public interface ChildMedicationListener {
    void onChildMedicationSelected(ChildMedication childMedication);
}
