/*
 * Gson-mapped speciality with an id and lookup details. Unlike Surgery and Vaccination, it uses
 * the nested LookupDetails type from ForumQuestionThreadResponse.
 */
package com.tallevan.sehatkahani.entities;

import com.tallevan.sehatkahani.entities.responses.ForumQuestionThreadResponse;

import com.google.gson.annotations.SerializedName;

public class Speciality {
    @SerializedName("id") private String id;
    @SerializedName("lookupDetails") private ForumQuestionThreadResponse.LookupDetails[] lookupDetails;

    public String getId() {
        return id;
    }

    public ForumQuestionThreadResponse.LookupDetails[] getLookupDetails() {
        return lookupDetails;
    }
}
