package com.tallevan.sehatkahani.listeners;

import com.tenpearls.android.entities.ErrorResponse;

import java.util.ArrayList;

/**
 * Receives a loaded list, or the error of loading it.
 */
public interface ListResultListener {
    void onListLoaded(ArrayList<Object> data);

    void onListError(ErrorResponse errorResponse);
}
