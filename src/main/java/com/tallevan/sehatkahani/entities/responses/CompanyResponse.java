package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.CompanyData;

import e.d.b.y.c_2;

import java.util.ArrayList;

/**
 * Company list carried under the "data" key.
 */
public class CompanyResponse extends BaseResponse {

    @c_2("data")
    private ArrayList<CompanyData> companies;

    public ArrayList<CompanyData> getCompanies() {
        return companies;
    }
}
