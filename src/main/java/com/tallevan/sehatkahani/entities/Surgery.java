/*
 * Gson-mapped surgery entry: a string id and an array of this package's LookupDetails, under
 * matching JSON keys.
 */
package com.tallevan.sehatkahani.entities;

import com.google.gson.annotations.SerializedName;

public class Surgery {

    @SerializedName("id")
    private String id;
    @SerializedName("lookupDetails")
    private LookupDetails[] lookupDetails;

    public String getId() {
        return id;
    }

    public LookupDetails[] getLookupDetails() {
        return lookupDetails;
    }
}
