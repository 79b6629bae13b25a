package com.tallevan.sehatkahani.entities;

import e.d.b.y.c_2;

/**
 * Booster lookup with a string id and detail entries.
 */
public class Booster {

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
