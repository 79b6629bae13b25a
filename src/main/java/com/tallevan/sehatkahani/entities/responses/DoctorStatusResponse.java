/*
 * Server reply whose data object carries two lists: doctors who have newly come online and
 * per-doctor status entries.
 */
package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.DoctorStatusData;
import com.tallevan.sehatkahani.entities.models.SearchDoctorData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DoctorStatusResponse extends BaseResponse {

    @SerializedName("data")
    private Data data;


    public Data getData() {
        return data;
    }

    public class Data {

        @SerializedName("newOnlineDoctors")
        public ArrayList<SearchDoctorData> doctorData;

        @SerializedName("statuses")
        private ArrayList<DoctorStatusData> doctorStatus;

        public ArrayList<DoctorStatusData> getDoctorStatus() {
            return doctorStatus;
        }

        /**
         * Returns an empty list when the newOnlineDoctors key was absent or null, so callers can
         * iterate without a null check; getDoctorStatus has no such fallback.
         */
        public ArrayList<SearchDoctorData> getOnlineDoctors(){

            if(doctorData ==null)
                return new ArrayList<>();
            return doctorData;

        }
    }
}
