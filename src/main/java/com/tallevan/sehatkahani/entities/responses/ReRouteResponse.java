/*
 * Server reply whose data object carries a doctor id and an integer parent id, beside the
 * inherited meta values.
 */
package com.tallevan.sehatkahani.entities.responses;

public class ReRouteResponse extends BaseResponse {

    Data data;

    public Data getData() {
        return data;
    }

    public class Data{

        int parentId;

        String doctorId;

        public String getDoctorId() {
            return doctorId;
        }

        public int getParentId() {
            return parentId;
        }
    }
}
