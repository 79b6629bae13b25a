package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import e.d.b.y.c_2;

/**
 * Response whose "data" object is bound to a single surgical treatment.
 */
public class SurgicalTreatmentResponse extends BaseResponse{

    @c_2("data")
    private SurgicalTreatment surgicalTreatment;

    public SurgicalTreatment getSurgicalTreatment() {
        return surgicalTreatment;
    }
}
