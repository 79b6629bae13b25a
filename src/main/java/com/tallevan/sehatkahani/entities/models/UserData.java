/*
 * Carries the user part of a login response: Gson fills the fields from the JSON keys named in the
 * annotations, and callers read them only through the getters, as there are no setters.
 */
package com.tallevan.sehatkahani.entities.models;

import com.google.gson.annotations.SerializedName;

/**
 * User object of the login response, mapped by Gson through the serialized names below.
 */
public class UserData
{
    @SerializedName("id")
    private String id;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("username")
    private String username;
    /**
     * Either key fills this field; it is a Boolean, so a missing key leaves null, which callers
     * must tell apart from false.
     */
    @SerializedName(value = "isProfileCreated", alternate = {"profileCreated"})
    private Boolean profileCreated;
    @SerializedName("employeeId")
    private String employeeId;
    @SerializedName("pmdcLicense")
    private String pmdcLicense;
    /**
     * Accepts the key in lower or upper case.
     */
    @SerializedName(value = "cnic", alternate = {"CNIC"})
    private String cnic;

    public String getId()
    {
        return id;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getEmail()
    {
        return email;
    }

    public String getUsername()
    {
        return username;
    }

    /**
     * Unboxing the result directly throws when the key was absent from the response.
     */
    public Boolean getProfileCreated()
    {
        return profileCreated;
    }

    public String getEmployeeId()
    {
        return employeeId;
    }

    public String getPmdcLicense()
    {
        return pmdcLicense;
    }

    public String getCNIC()
    {
        return cnic;
    }
}
