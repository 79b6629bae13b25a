/*
 * Submits an ImmunizationInput with an id and token, then signals a CompletionListener.
 */
package com.tallevan.sehatkahani.callbacks;

import com.tallevan.sehatkahani.service.input.ImmunizationInput;

public interface ImmunizationListener {
    void submitImmunization(ImmunizationInput input, String id, String token, CompletionListener completionListener);
}
