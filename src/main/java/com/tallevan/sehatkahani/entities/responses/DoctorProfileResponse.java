/*
 * Server reply that wraps a single doctor profile, taken from the data key, beside the inherited
 * meta values.
 */
package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.DoctorData;

import com.google.gson.annotations.SerializedName;

public class DoctorProfileResponse  extends BaseResponse {

    @SerializedName("data")
    private DoctorData profileDoctorData;

    public DoctorData getProfile() {
        return profileDoctorData;
    }
}
