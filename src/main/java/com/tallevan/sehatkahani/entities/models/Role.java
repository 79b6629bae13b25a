package com.tallevan.sehatkahani.entities.models;

import com.google.gson.annotations.SerializedName;

/**
 * Role object of the login response: "patient" or "doctor".
 */
public class Role
{
    @SerializedName("role")
    private String role;

    public String getRole()
    {
        return role;
    }

    public void setRole(String role)
    {
        this.role = role;
    }
}
