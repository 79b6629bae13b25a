package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.LookupData;

import e.d.b.y.c_2;

import java.util.ArrayList;

/**
 * Lookup entries carried under the "data" key.
 */
public class LookupResponse  extends BaseResponse {

    @c_2("data")
    private ArrayList<LookupData> lookups;

    public ArrayList<LookupData> getLookups() {
        return lookups;
    }

}
