/*
 * Submits a SurgicalTreatmentInput with an id, a token and a file array, signalling a
 * CompletionListener when done.
 */
package com.tallevan.sehatkahani.callbacks;

import com.tallevan.sehatkahani.service.input.SurgicalTreatmentInput;

import java.io.File;

public interface SurgicalTreatmentListener {
    void submitSurgicalTreatment(SurgicalTreatmentInput input, String id, String token, File[] files, CompletionListener completionListener);
}
