/*
 * Search reply holding only the data array of doctors; it does not extend BaseResponse, so no meta
 * values are parsed.
 */
package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.SearchDoctorData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FindDoctorResponse  {

    @SerializedName("data")
    private ArrayList<SearchDoctorData> doctors;

    public ArrayList<SearchDoctorData> getDoctors() {
        return doctors;
    }
}
