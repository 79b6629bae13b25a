/*
 * Gson-mapped vaccination entry with a string id and this package's LookupDetails array, each read
 * from a JSON key of the same name.
 */
package com.tallevan.sehatkahani.entities;

import com.google.gson.annotations.SerializedName;

public class Vaccination {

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
