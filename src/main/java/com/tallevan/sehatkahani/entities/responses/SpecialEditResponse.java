/*
 * Server reply whose data array is parsed into a list of SpecialEditData entries beside the
 * inherited meta values.
 */
package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.SpecialEditData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SpecialEditResponse extends BaseResponse{
    @SerializedName("data")
    private ArrayList<SpecialEditData> list;

    public ArrayList<SpecialEditData> getList() {
        return list;
    }
}
