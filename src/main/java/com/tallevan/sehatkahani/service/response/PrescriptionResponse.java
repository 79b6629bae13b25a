package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.Prescription;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import e.d.b.y.c_2;

/**
 * Response whose "data" object is bound to a single prescription.
 */
public class PrescriptionResponse extends BaseResponse {
    @c_2("data")
    private Prescription prescription;

    public Prescription getPrescription() {
        return prescription;
    }
}
