package com.tallevan.sehatkahani.listeners;

import com.tallevan.sehatkahani.entities.Medication;

/**
 * Actions of the medication rows of the prescription form.
 */
public interface MedicationActionListener {
    void onDismiss();

    void onMedicationChanged(int position, Medication medication);

    void onTabSelected(int position);
}
