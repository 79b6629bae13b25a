/*
 * Holds one discussion response with its id and the posting user as ProfileData, exposed through
 * getters only.
 */
package com.tallevan.sehatkahani.entities;

import com.tallevan.sehatkahani.entities.models.ProfileData;

public class Discussion {
    private Integer id;
    private String response;
    private ProfileData user;

    public Integer getId() {
        return id;
    }

    public String getResponse() {
        return response;
    }

    public ProfileData getUser() {
        return user;
    }
}
