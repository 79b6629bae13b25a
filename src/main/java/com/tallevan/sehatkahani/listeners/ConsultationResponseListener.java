package com.tallevan.sehatkahani.listeners;

import com.tallevan.sehatkahani.service.response.ConsultationResponseSK;

/**
 * Told when the active consultation is requested and when it has loaded.
 */
public interface ConsultationResponseListener {
    void onRequestStarted();

    void onConsultationLoaded(ConsultationResponseSK consultationResponse);
}
