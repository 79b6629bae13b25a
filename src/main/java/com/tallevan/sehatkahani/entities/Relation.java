/*
 * Gson model for a relation lookup, made of an id plus its array of lookup detail entries, with no
 * Parcel support.
 */
package com.tallevan.sehatkahani.entities;

import com.google.gson.annotations.SerializedName;

public class Relation {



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
