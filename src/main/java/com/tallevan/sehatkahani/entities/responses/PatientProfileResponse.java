/*
 * Server reply wrapping one patient profile from the data key beside the inherited meta values.
 */
package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.PatientData;

import com.google.gson.annotations.SerializedName;

public class PatientProfileResponse  extends BaseResponse {

    @SerializedName("data")
    private PatientData profilePatientData;

    public PatientData getProfile() {
        return profilePatientData;
    }
}
