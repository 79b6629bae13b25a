package com.tallevan.sehatkahani.listeners;

import com.tallevan.sehatkahani.entities.responses.DoctorStatusResponse;
import com.tenpearls.android.entities.ErrorResponse;

/**
 * Receives the result of polling the doctors' online status.
 */
public interface DoctorStatusListener {
    void onStatusLoaded(DoctorStatusResponse response, int requestCode);

    void onStatusError(ErrorResponse error, int requestCode);
}
