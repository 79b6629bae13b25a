package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.SearchDoctorData;

import e.d.b.y.c_2;

import java.util.ArrayList;

/**
 * Unlike its siblings this does not extend BaseResponse, so it has no meta getters.
 */
public class FindDoctorResponse  {

    @c_2("data")
    private ArrayList<SearchDoctorData> doctors;

    public ArrayList<SearchDoctorData> getDoctors() {
        return doctors;
    }
}
