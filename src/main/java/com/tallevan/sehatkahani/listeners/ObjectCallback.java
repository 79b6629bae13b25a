package com.tallevan.sehatkahani.listeners;

/**
 * Actions on a selectable list item.
 */
public interface ObjectCallback {
    void onSuccess(Object object);

    void onFailure(Object object);

    void onCancel(Object object);

    void onProgress(Object object, int position);
}
