package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.DoctorData;

import e.d.b.y.c_2;

/**
 * Doctor profile carried under the "data" key.
 */
public class DoctorProfileResponse  extends BaseResponse {

    @c_2("data")
    private DoctorData profileDoctorData;

    public DoctorData getProfile() {
        return profileDoctorData;
    }
}
