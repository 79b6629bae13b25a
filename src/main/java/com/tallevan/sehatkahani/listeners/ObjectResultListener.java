package com.tallevan.sehatkahani.listeners;

/**
 * Receives a result object, or notice that there is none.
 */
public interface ObjectResultListener {
    void onResult(Object object);

    void onEmpty();
}
