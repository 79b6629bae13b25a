/*
 * Response for a surgical-treatment update. "data" is held as an untyped JSON tree, while the
 * treatment list is a separate field that the constructor starts empty, so its getter gives a
 * list.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SurgicalTreatmentUpdateResponse extends BaseResponse {

    private ArrayList<SurgicalTreatment> surgicalTreatments;

    @SerializedName("data")
    private JsonElement data;

    public SurgicalTreatmentUpdateResponse() {
        this.surgicalTreatments = new ArrayList<>();
    }

    public ArrayList<SurgicalTreatment> getSurgicalTreatment() {
        return surgicalTreatments;
    }
}
