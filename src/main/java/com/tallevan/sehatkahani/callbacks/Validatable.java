/*
 * Exposes validity, a title and a value for a validator, and accepts the validator's error
 * message.
 */
package com.tallevan.sehatkahani.callbacks;

public interface Validatable {

    boolean isValid();
    String getTitleForValidator();
    String getValueForValidator();
    void setErrorFromValidator(String error);
}
