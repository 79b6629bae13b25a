package com.tallevan.sehatkahani.listeners;

/**
 * Start/stop signal sent by a child screen to its host.
 */
public interface GenericActionListener {
    void onStart2();

    void onStop2();
}
