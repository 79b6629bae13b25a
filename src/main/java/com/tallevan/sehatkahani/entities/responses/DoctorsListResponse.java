package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.DoctorData;

import e.d.b.y.c_2;

import java.util.ArrayList;

/**
 * Doctor list carried under the "data" key.
 */
public class DoctorsListResponse extends BaseResponse {

    @c_2("data")
    private ArrayList<DoctorData> doctorsList;

    public ArrayList<DoctorData> getDoctorsList() {
        return doctorsList;
    }
}
