/*
 * Doctor profile extending ProfileData, filled by Gson, where the scheduleRange and settings keys
 * map to the schedule and settings fields, and passed around as a Parcelable. The Parcel
 * constructor reads the superclass fields first and then its own, in the order writeToParcel
 * writes them. schedulerSlackTime, scheduleDurations and doctorSettings are not parcelled, so
 * after a round trip they come back as 0, null and a freshly created default settings object.
 * Getters normalise some values: zero experience becomes null, a missing area of expertise becomes
 * an empty list, and missing settings are created on demand.
 */
package com.tallevan.sehatkahani.entities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallevan.sehatkahani.entities.DoctorSchedule;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DoctorData extends ProfileData implements Parcelable
{
    private String pmdcLicense;
    private Integer experienceYears;
    private Integer experienceMonths;
    private String workAddress;
    private String workPhone;
    private String feeMethod;
    private String fee;
    private ArrayList<LookupData> doctorAwards;
    private ArrayList<LookupData> doctorSpecialities;
    private AreaOfExpertise areaOfExpertise;
    private ArrayList<LookupData> doctorQualifications;
    private ArrayList<LookupData> doctorHospitals;
    @SerializedName("scheduleRange")
    private DoctorSchedule doctorSchedule;
    private int schedulerSlackTime;
    private int[] scheduleDurations;
    @SerializedName("settings")
    private DoctorSettings doctorSettings;

    public static final Parcelable.Creator<DoctorData> CREATOR = new Parcelable.Creator<DoctorData>()
    {
        @Override
        public DoctorData createFromParcel(Parcel parcel)
        {
            return new DoctorData(parcel);
        }

        @Override
        public DoctorData[] newArray(int i)
        {
            return new DoctorData[i];
        }
    };

    public DoctorData()
    {
    }

    /**
     * Must match writeToParcel field for field. The two Integer fields use readValue, so a null
     * written by writeValue comes back as null rather than 0.
     */
    protected DoctorData(Parcel in)
    {
        super(in);
        pmdcLicense = in.readString();
        experienceYears = (Integer) in.readValue(Integer.class.getClassLoader());
        experienceMonths = (Integer) in.readValue(Integer.class.getClassLoader());
        workAddress = in.readString();
        workPhone = in.readString();
        feeMethod = in.readString();
        fee = in.readString();
        doctorAwards = in.createTypedArrayList(LookupData.CREATOR);
        doctorSpecialities = in.createTypedArrayList(LookupData.CREATOR);
        // The nested area and schedule objects are read through readParcelable, which matches the
        // writeParcelable calls at the same positions in writeToParcel.
        areaOfExpertise = in.readParcelable(DoctorData.class.getClassLoader());
        doctorQualifications = in.createTypedArrayList(LookupData.CREATOR);
        doctorHospitals = in.createTypedArrayList(LookupData.CREATOR);
        doctorSchedule = in.readParcelable(DoctorData.class.getClassLoader());
    }

    public String getPmdcLicense()
    {
        return pmdcLicense;
    }

    public Integer getExperienceYears()
    {
        // Treats 0 as absent. A stored 0 returns null, 5 returns 5, and null stays null.
        return experienceYears == null || experienceYears == 0 ? null : experienceYears;
    }

    public Integer getExperienceMonths()
    {
        return experienceMonths == null || experienceMonths == 0 ? null : experienceMonths;
    }

    public String getWorkAddress()
    {
        return workAddress;
    }

    public String getWorkPhone()
    {
        return workPhone;
    }

    public String getFeeMethod()
    {
        return feeMethod;
    }

    public String getFee()
    {
        return fee;
    }

    public ArrayList<LookupData> getDoctorAwards()
    {
        return doctorAwards;
    }

    public ArrayList<LookupData> getDoctorSpecialities()
    {
        return doctorSpecialities;
    }

    public ArrayList<LookupData> getAreaOfExpertise()
    {
        // Unwraps the nested lookup list. With no area object it returns a new empty list; when
        // the object exists, its own list is returned as is.
        return areaOfExpertise == null ? new ArrayList<>() : areaOfExpertise.getLookupDetails();
    }

    public ArrayList<LookupData> getDoctorQualifications()
    {
        return doctorQualifications;
    }

    public ArrayList<LookupData> getDoctorHospitals()
    {
        return doctorHospitals;
    }

    public DoctorSchedule getDoctorSchedule()
    {
        return doctorSchedule;
    }

    public int getSchedulerSlackTime()
    {
        return schedulerSlackTime;
    }

    public int[] getScheduleDurations()
    {
        return scheduleDurations;
    }

    /**
     * Creates and keeps a default DoctorSettings when none was parsed. Callers therefore never get
     * null, and changes made through the returned object stay on this doctor.
     */
    public DoctorSettings getDoctorSettings()
    {
        if (doctorSettings == null)
        {
            doctorSettings = new DoctorSettings();
        }
        return doctorSettings;
    }

    /**
     * Returns true on the first case-insensitive match between any given name and any speciality
     * value; for example, "cardiology" matches a value of "Cardiology". A null or empty speciality
     * list, or a call with no arguments, gives false.
     */
    public boolean isHaveTheseSpecialties(String... specialties)
    {
        if (doctorSpecialities != null && !doctorSpecialities.isEmpty())
        {
            // Go over all specialties passed
            for (String specialty : specialties)
            {
                // Check for match in doctor's specialities
                for (LookupData data : doctorSpecialities)
                {
                    if (StringUtils.equalsIgnoreCase(data.getValue(), specialty))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Superclass fields go first, mirroring the super(in) call in the Parcel constructor.
        super.writeToParcel(parcel, i);
        parcel.writeString(pmdcLicense);
        parcel.writeValue(experienceYears);
        parcel.writeValue(experienceMonths);
        parcel.writeString(workAddress);
        parcel.writeString(workPhone);
        parcel.writeString(feeMethod);
        parcel.writeString(fee);
        parcel.writeTypedList(doctorAwards);
        parcel.writeTypedList(doctorSpecialities);
        parcel.writeParcelable(areaOfExpertise, i);
        parcel.writeTypedList(doctorQualifications);
        parcel.writeTypedList(doctorHospitals);
        parcel.writeParcelable(doctorSchedule, i);
    }
}
