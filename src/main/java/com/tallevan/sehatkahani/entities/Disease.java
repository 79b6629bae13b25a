package com.tallevan.sehatkahani.entities;

import e.d.b.y.c_2;

/**
 * Lookup-backed entry whose text lives in lookupDetails.
 */
public class Disease {
    @c_2("id")
    private String id;
    @c_2("lookupDetails")
    private LookupDetails[] lookupDetails;

    public String getId() {
        return id;
    }

    public LookupDetails[] getLookupDetails() {
        return lookupDetails;
    }
}
