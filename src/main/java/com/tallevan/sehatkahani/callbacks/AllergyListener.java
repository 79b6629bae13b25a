/*
 * Submits an AllergyInput with an id and token, then signals a CompletionListener.
 */
package com.tallevan.sehatkahani.callbacks;

import com.tallevan.sehatkahani.service.input.AllergyInput;

public interface AllergyListener {
    void submitAllergy(AllergyInput input, String id, String token, CompletionListener completionListener);
}
