/*
 * Gson-mapped authentication result holding a role, a token, the user and a flag that forces a
 * password reset. Each field binds to the JSON key named in its SerializedName annotation.
 */
package com.tallevan.sehatkahani.entities.models;

import com.google.gson.annotations.SerializedName;

public class AuthData
{
    @SerializedName("role")
    private Role role;
    @SerializedName("token")
    private String token;
    /**
     * A JSON response without this key leaves the primitive at false, so no reset is demanded.
     */
    @SerializedName("forceResetPassword")
    private boolean forceResetPassword;
    @SerializedName("user")
    private UserData user;

    public boolean getForceResetPassword()
    {
        return forceResetPassword;
    }

    public Role getRole()
    {
        return role;
    }

    public String getToken()
    {
        return token;
    }

    public UserData getUser()
    {
        return user;
    }

    public void setForceResetPassword(boolean forceResetPassword)
    {
        this.forceResetPassword = forceResetPassword;
    }

    public void setRole(Role role)
    {
        this.role = role;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public void setUser(UserData user)
    {
        this.user = user;
    }
}
