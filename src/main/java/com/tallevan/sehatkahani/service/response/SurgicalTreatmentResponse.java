/*
 * Response whose JSON "data" object is bound by Gson to one SurgicalTreatment, exposed by the
 * getter and null when "data" is absent.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class SurgicalTreatmentResponse extends BaseResponse{

    @SerializedName("data")
    private SurgicalTreatment surgicalTreatment;

    public SurgicalTreatment getSurgicalTreatment() {
        return surgicalTreatment;
    }
}
