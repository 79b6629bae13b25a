/*
 * Server reply whose data array is parsed into a list of RoasterData entries with the inherited
 * meta values.
 */
package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.RoasterData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RoasterResponse  extends BaseResponse {

    @SerializedName("data")
    private ArrayList<RoasterData> list;

    public ArrayList<RoasterData> getList() {
        return list;
    }


}
