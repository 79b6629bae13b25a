/*
 * Paged server reply whose data array holds the company list, alongside the meta values inherited
 * from BaseResponse.
 */
package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.CompanyData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CompanyResponse extends BaseResponse {

    @SerializedName("data")
    private ArrayList<CompanyData> companies;

    public ArrayList<CompanyData> getCompanies() {
        return companies;
    }
}
