/*
 * Server reply whose data array lists lookup entries, parsed with the shared meta values from
 * BaseResponse.
 */
package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.LookupData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LookupResponse  extends BaseResponse {

    @SerializedName("data")
    private ArrayList<LookupData> lookups;

    public ArrayList<LookupData> getLookups() {
        return lookups;
    }

}
