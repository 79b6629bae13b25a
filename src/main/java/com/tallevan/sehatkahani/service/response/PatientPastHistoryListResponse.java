/*
 * Paged list response whose "data" array is bound to a generic list. After deserialization,
 * loadPageSizetotal reads the limit and total count from the base response, and hasMoreData then
 * compares the loaded size with that total.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PatientPastHistoryListResponse<T> extends BaseResponse{

    @SerializedName("data")
    private ArrayList<T> patientPastHistory;

    protected int total = 0;
    private int pageSize;

    public ArrayList<T> getPatientPastHistory() {
        return patientPastHistory;
    }

    public boolean hasMoreData(){
        return patientPastHistory != null && patientPastHistory.size() < total;
    }

    /**
     * Loads page size & total
     */
    public void loadPageSizetotal() {
        pageSize = getLimit();
        // This needs the data list to be present. For example, with limit 20, count 15 and 10
        // items, total drops to 10, so hasMoreData is false.
        total = getTotalCount();
        if(total < pageSize && total > patientPastHistory.size())
            total = patientPastHistory.size();
    }

    public int getTotal() {
        return total;
    }
}
