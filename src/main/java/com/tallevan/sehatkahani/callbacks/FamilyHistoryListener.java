/*
 * Submits a FamilyHistoryInput with an id and token, signalling completion through a
 * CompletionListener.
 */
package com.tallevan.sehatkahani.callbacks;

import com.tallevan.sehatkahani.service.input.FamilyHistoryInput;

public interface FamilyHistoryListener {
    void submitFamilyHistory(FamilyHistoryInput input, String id, String token, CompletionListener completionListener);
}
