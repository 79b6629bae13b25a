/*
 * Submits a PastDiseaseInput with an id, a token and an array of files, then signals completion.
 */
package com.tallevan.sehatkahani.callbacks;

import com.tallevan.sehatkahani.service.input.PastDiseaseInput;

import java.io.File;

public interface PastDiseaseListener {
    void submitPastDisease(PastDiseaseInput input, String id, String token, File[] files, CompletionListener completionListener);
}
