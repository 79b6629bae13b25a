package com.tallevan.sehatkahani.listeners;

/**
 * Actions on an editable list item.
 */
public interface ObjectResponseListener {
    void onSuccess(Object object);

    void onFailure(Object object);

    void onCancel(Object object);

    void onProgress(Object object, int position);
}
