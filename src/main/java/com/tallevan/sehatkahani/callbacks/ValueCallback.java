/*
 * Generic one-argument callback; PhoneAuthManager uses it to pass error strings.
 */
package com.tallevan.sehatkahani.callbacks;

public interface ValueCallback<Type> {

    void accept(Type value);
}
