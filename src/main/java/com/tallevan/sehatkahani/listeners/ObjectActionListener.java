package com.tallevan.sehatkahani.listeners;

/**
 * Start and finish actions on a list item.
 */
public interface ObjectActionListener {
    void onStarted(Object object);

    void onFinished(Object object);
}
