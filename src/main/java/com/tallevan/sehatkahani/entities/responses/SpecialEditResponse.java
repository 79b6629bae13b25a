package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.SpecialEditData;

import e.d.b.y.c_2;

import java.util.ArrayList;

/**
 * Edit entries carried under the "data" key.
 */
public class SpecialEditResponse extends BaseResponse{
    @c_2("data")
    private ArrayList<SpecialEditData> list;

    public ArrayList<SpecialEditData> getList() {
        return list;
    }
}
