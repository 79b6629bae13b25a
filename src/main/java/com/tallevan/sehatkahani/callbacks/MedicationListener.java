/*
 * Submits a MedicationInput with an id and token, reporting completion to a CompletionListener.
 */
package com.tallevan.sehatkahani.callbacks;

import com.tallevan.sehatkahani.service.input.MedicationInput;

public interface MedicationListener {
    void submitMedication(MedicationInput input, String id, String token, CompletionListener completionListener);
}
