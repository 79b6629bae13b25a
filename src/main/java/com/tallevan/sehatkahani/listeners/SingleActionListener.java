package com.tallevan.sehatkahani.listeners;

/**
 * A single action asked of the listener.
 */
public interface SingleActionListener {
    void onAction();
}
