package com.tallevan.sehatkahani.listeners;

/**
 * Events on a list item: started, ended and updated.
 */
public interface ObjectEventListener {
    void onEventStarted(Object item);

    void onEventEnded(Object item);

    void onEventUpdated(Object item);
}
