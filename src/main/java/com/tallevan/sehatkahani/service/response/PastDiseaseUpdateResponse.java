/*
 * Response body for a past-disease update. The JSON "data" member is held as a raw tree, and a
 * separate disease list starts empty and is returned by its getter.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.PastDisease;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PastDiseaseUpdateResponse extends BaseResponse{

    private ArrayList<PastDisease> pastDiseases;

    @SerializedName("data")
    private JsonElement data;

    public PastDiseaseUpdateResponse() {
        this.pastDiseases = new ArrayList<>();
    }

    public ArrayList<PastDisease> getPastDiseases() {
        return pastDiseases;
    }
}
