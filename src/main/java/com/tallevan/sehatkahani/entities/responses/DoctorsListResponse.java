/*
 * Server reply whose data array is the list of doctors, read with the paging and status meta from
 * BaseResponse.
 */
package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.DoctorData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DoctorsListResponse extends BaseResponse {

    @SerializedName("data")
    private ArrayList<DoctorData> doctorsList;

    public ArrayList<DoctorData> getDoctorsList() {
        return doctorsList;
    }
}
