/*
 * Notification, passed to the submit methods, that an operation has finished.
 */
package com.tallevan.sehatkahani.callbacks;

public interface CompletionListener {
    void onComplete();
}
