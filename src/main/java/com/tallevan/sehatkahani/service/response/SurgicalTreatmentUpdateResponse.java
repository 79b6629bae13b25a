package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import e.d.b.l_2;
import e.d.b.y.c_2;

import java.util.ArrayList;

/**
 * The list starts empty and is never filled here; the "data" element is kept raw and untyped.
 */
public class SurgicalTreatmentUpdateResponse extends BaseResponse {

    private ArrayList<SurgicalTreatment> surgicalTreatments;

    @c_2("data")
    private l_2 data;

    public SurgicalTreatmentUpdateResponse() {
        this.surgicalTreatments = new ArrayList<>();
    }

    public ArrayList<SurgicalTreatment> getSurgicalTreatment() {
        return surgicalTreatments;
    }
}
