/*
 * Gson-mapped status snapshot for a doctor: id, online and availability flags, an
 * instant-consultation flag, a pubnubChannel string, and a settings object read from the settings
 * key. The getters return fields exactly as parsed, so any Boolean or the settings object may be
 * null when the JSON omits it.
 */
package com.tallevan.sehatkahani.entities.models;

import com.google.gson.annotations.SerializedName;

public class DoctorStatusData
{
    private String id;
    private Boolean isUserOnline;
    private Boolean isUserAvailable;
    private Boolean instantConsultation;
    private String pubnubChannel;
    @SerializedName("settings")
    private DoctorSettings doctorSettings;

    /**
     * Returns null when the JSON had no settings. The defaults in DoctorSettings apply only once
     * an object exists.
     */
    public DoctorSettings getDoctorSettings()
    {
        return doctorSettings;
    }

    public String getId()
    {
        return id;
    }

    public Boolean getInstantConsultation()
    {
        return instantConsultation;
    }

    public Boolean getIsUserAvailable()
    {
        return isUserAvailable;
    }

    public Boolean getIsUserOnline()
    {
        return isUserOnline;
    }

    public String getPubnubChannel()
    {
        return pubnubChannel;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setInstantConsultation(Boolean instantConsultation)
    {
        this.instantConsultation = instantConsultation;
    }

    public void setIsUserAvailable(Boolean isUserAvailable)
    {
        this.isUserAvailable = isUserAvailable;
    }

    public void setIsUserOnline(Boolean isUserOnline)
    {
        this.isUserOnline = isUserOnline;
    }

    public void setPubnubChannel(String pubnubChannel)
    {
        this.pubnubChannel = pubnubChannel;
    }
}
