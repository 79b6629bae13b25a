/*
 * Gson data holder for an allergy record, pairing a Long id with an array of lookup details,
 * exposed through getters only.
 */
package com.tallevan.sehatkahani.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Allergies implements Serializable {
    @SerializedName("id")
      private Long id;
    @SerializedName("lookupDetails")
      private LookupDetails[] lookupDetails;

    public Long getId() {
        return id;
    }

    public LookupDetails[] getLookupDetails() {
        return lookupDetails;
    }
}
