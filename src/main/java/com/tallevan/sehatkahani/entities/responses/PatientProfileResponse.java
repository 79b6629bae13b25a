package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.PatientData;

import e.d.b.y.c_2;

/**
 * Patient profile carried under the "data" key.
 */
public class PatientProfileResponse  extends BaseResponse {

    @c_2("data")
    private PatientData profilePatientData;

    public PatientData getProfile() {
        return profilePatientData;
    }
}
