/*
 * Response whose JSON "data" array is bound by Gson to a list of SurgicalTreatment entries; the
 * getter returns null when "data" was absent.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SurgicalTreatmentImageResponse extends BaseResponse {

    @SerializedName("data")
    private ArrayList<SurgicalTreatment> surgicalTreatments;

    public ArrayList<SurgicalTreatment> getSurgicalTreatment() {
        return surgicalTreatments;
    }

}
