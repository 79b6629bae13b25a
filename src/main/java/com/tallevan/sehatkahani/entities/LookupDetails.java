package com.tallevan.sehatkahani.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Single localized value taken from a lookup entry.
 */
public class LookupDetails {
    @SerializedName("value")
    private String value;

    public String getValue() {
        return value;
    }
}
