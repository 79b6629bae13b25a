/*
 * Patient profile extending ProfileData, filled by Gson with the settings key mapped to a
 * PatientSettings inner object. The Parcel constructor reads the superclass fields first and then
 * employeeId, weight, height, emergencyPhone, bloodGroup and company, in the order writeToParcel
 * writes them. patientSettings is not parcelled, so after a round trip getPatientSettings creates
 * a new default object. The overridden parcel methods show that a supertype declares them.
 */
package com.tallevan.sehatkahani.entities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PatientData extends ProfileData
{
    private String employeeId;
    private Float weight;
    private Float height;
    private String emergencyPhone;
    private LookupData bloodGroup;
    private CompanyData company;
    @SerializedName("settings")
    private PatientSettings patientSettings;

    public PatientData()
    {
    }

    public LookupData getBloodGroup()
    {
        return bloodGroup;
    }

    public CompanyData getCompany()
    {
        return company;
    }

    public String getEmergencyPhone()
    {
        return emergencyPhone;
    }

    public String getEmployeeId()
    {
        return employeeId;
    }

    public Float getHeight()
    {
        return height;
    }

    public Float getWeight()
    {
        return weight;
    }

    /**
     * Truncates toward zero, so 72.9 gives 72, and a null weight gives null instead of throwing.
     */
    public Integer getWeightInt()
    {
        return weight != null ? weight.intValue() : null;
    }

    /**
     * Creates and keeps a default settings object when none was parsed, so callers never get null.
     */
    public PatientSettings getPatientSettings()
    {
        if (patientSettings == null)
        {
            patientSettings = new PatientSettings();
        }
        return patientSettings;
    }

    public static final Parcelable.Creator<PatientData> CREATOR = new Parcelable.Creator<PatientData>()
    {
        @Override
        public PatientData createFromParcel(Parcel parcel)
        {
            return new PatientData(parcel);
        }

        @Override
        public PatientData[] newArray(int i)
        {
            return new PatientData[i];
        }
    };

    protected PatientData(Parcel in)
    {
        super(in);
        employeeId = in.readString();
        // readValue keeps a null weight or height distinct from 0, matching writeValue in
        // writeToParcel.
        weight = (Float) in.readValue(Float.class.getClassLoader());
        height = (Float) in.readValue(Float.class.getClassLoader());
        emergencyPhone = in.readString();
        // bloodGroup and company are read through readParcelable, which matches the
        // writeParcelable calls at the same positions.
        bloodGroup = in.readParcelable(LookupData.class.getClassLoader());
        company = in.readParcelable(CompanyData.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Superclass fields first, matching the super(in) call in the Parcel constructor; each
        // later write must keep the constructor's order.
        super.writeToParcel(parcel, i);
        parcel.writeString(employeeId);
        parcel.writeValue(weight);
        parcel.writeValue(height);
        parcel.writeString(emergencyPhone);
        parcel.writeParcelable(bloodGroup, i);
        parcel.writeParcelable(company, i);
    }

    /**
     * Inner class tied to its enclosing PatientData; getPatientSettings creates an instance on
     * demand.
     */
    public class PatientSettings
    {
        private Boolean muteNotifications = false;

        public void setMuteNotifications(Boolean muteNotifications)
        {
            this.muteNotifications = muteNotifications;
        }

        /**
         * Replaces a null value with false and stores it, so later calls return the stored false.
         */
        public Boolean getMuteNotification()
        {
            if (muteNotifications == null)
            {
                muteNotifications = false;
            }
            return muteNotifications;
        }
    }
}
