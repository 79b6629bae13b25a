package com.tallevan.sehatkahani.entities;

import org.json.JSONObject;

/**
 * The user's name, email and provider id from a social sign-in (Facebook or Google).
 */
public class SocialSignInEntity {
    private String id;
    private String firstName;
    private String lastName;
    private String email;

    /**
     * From the Facebook Graph "me" object (fields first_name, last_name, email, id).
     */
    public SocialSignInEntity(JSONObject object) {
        if (object != null) {
            this.id = object.optString("id", null);
            this.firstName = object.optString("first_name", null);
            this.lastName = object.optString("last_name", null);
            this.email = object.optString("email", null);
        }
    }

    public SocialSignInEntity(String firstName, String lastName, String email, String id) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }
}
