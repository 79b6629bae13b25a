package com.tallevan.sehatkahani.entities;

import e.d.b.y.c_2;

/**
 * Single localized value taken from a lookup entry.
 */
public class LookupDetails {
    @c_2("value")
    private String value;

    public String getValue() {
        return value;
    }
}
