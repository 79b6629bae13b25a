package com.tallevan.sehatkahani.entities;

import e.d.b.y.c_2;

/**
 * Reaction lookup; id here is a String, unlike Allergies.
 */
public class AllergyReaction {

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
