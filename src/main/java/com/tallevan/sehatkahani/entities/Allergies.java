package com.tallevan.sehatkahani.entities;

import e.d.b.y.c_2;

/**
 * Allergy lookup id with its detail entries, filled from JSON.
 */
public class Allergies {
    @c_2("id")
      private Long id;
    @c_2("lookupDetails")
      private LookupDetails[] lookupDetails;

    public Long getId() {
        return id;
    }

    public LookupDetails[] getLookupDetails() {
        return lookupDetails;
    }
}
