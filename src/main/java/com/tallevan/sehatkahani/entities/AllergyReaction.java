/*
 * Gson data holder for an allergy reaction with a String id and lookup details; being Serializable
 * lets Allergy store it through Parcel.writeValue.
 */
package com.tallevan.sehatkahani.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AllergyReaction implements Serializable {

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
