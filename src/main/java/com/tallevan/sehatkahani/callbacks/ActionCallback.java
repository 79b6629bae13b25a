/*
 * Parameterless callback; PhoneAuthManager runs one when a code is sent or verification succeeds.
 */
package com.tallevan.sehatkahani.callbacks;

public interface ActionCallback {
    void run();
}
