package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.RoasterData;

import e.d.b.y.c_2;

import java.util.ArrayList;

/**
 * Roster entries carried under the "data" key.
 */
public class RoasterResponse  extends BaseResponse {

    @c_2("data")
    private ArrayList<RoasterData> list;

    public ArrayList<RoasterData> getList() {
        return list;
    }


}
