/*
 * Wraps a single lookup value string read from the value key; marked Serializable.
 */
package com.tallevan.sehatkahani.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LookupDetails implements Serializable {
    @SerializedName("value")
    private String value;

    public String getValue() {
        return value;
    }
}
