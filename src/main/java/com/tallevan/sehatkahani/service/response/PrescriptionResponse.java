/*
 * Response whose JSON "data" object is bound by Gson to one Prescription and read back through the
 * getter.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.Prescription;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class PrescriptionResponse extends BaseResponse {
    @SerializedName("data")
    private Prescription prescription;

    public Prescription getPrescription() {
        return prescription;
    }
}
