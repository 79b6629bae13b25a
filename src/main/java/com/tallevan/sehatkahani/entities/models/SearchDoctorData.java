/*
 * Holds one doctor entry from a search, with names, fee, schedule, settings and specialities, and
 * is passed between Android components as a Parcelable. Specialities arrive either as a ready list
 * or as raw JSON in doctorSpecialities. getDoctorSpecialities turns that JSON into LookupData once
 * and caches the result in specialities. Both specialty checks and writeToParcel go through that
 * getter. getDoctorSettings supplies a default DoctorSettings when none is set.
 */
package com.tallevan.sehatkahani.entities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallevan.sehatkahani.entities.DoctorSchedule;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import app.util.JsonUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SearchDoctorData implements Parcelable {
    private String id;
    private String firstName;
    private String lastName;
    private boolean isUserAvailable;
    /**
     * The JSON key "d" fills this field. It is a primitive long, so a missing value is 0.
     */
    @SerializedName("d")
    private long dateOfBirth;
    /**
     * The JSON key "photo" fills this field.
     */
    @SerializedName("photo")
    private String profileImage;
    private boolean isDoctorFavourite;

    private String experienceYears;
    private String experienceMonths;
    /**
     * The JSON key "scheduleRange" fills the schedule.
     */
    @SerializedName("scheduleRange")
    private DoctorSchedule doctorSchedule;
    private Map<String, Boolean> schedules;
    private ArrayList<LookupData> specialities;
    private String feeMethod;
    private String fee;
    @SerializedName("settings")
    private DoctorSettings doctorSettings;
    /**
     * Raw JSON of the doctor's specialities, parsed on demand by getDoctorSpecialities.
     */
    private JsonElement doctorSpecialities;
    private boolean isUserOnline;
    private String discountedFee;
    private boolean isFullyBooked;
    public SearchDoctorData() {
    }

    public int getAge() {
        return AppUtils.yearsSince(getDateOfBirth());
    }

    public Date getDateOfBirth() {
        // Never returns null: a stored 0 gives the Date at epoch millisecond 0.
        return new Date(dateOfBirth);
    }

    public String getDiscountedFee() {
        return discountedFee;
    }

    public DoctorSchedule getDoctorSchedule() {
        return doctorSchedule;
    }

    public DoctorSettings getDoctorSettings() {
        // Created lazily so callers never get null; the new default object is kept and reused on
        // later calls.
        if (doctorSettings == null) {
            doctorSettings = new DoctorSettings();
        }
        return doctorSettings;
    }

    public List<LookupData> getDoctorSpecialities() {
        // A list that is already set, whether from JSON or from a Parcel, is returned without
        // parsing.
        if (specialities != null) {
            return specialities;
        } else {
            // The cache is created before parsing, so later calls return it without parsing again,
            // even if doctorSpecialities changes.
            specialities = new ArrayList<>();
        }
        if (doctorSpecialities == null) {
            return specialities;
        }
        // Anything other than a JSON array leaves the list empty.
        if (doctorSpecialities.isJsonArray()) {
            for (JsonElement doctorSpecialist : doctorSpecialities.getAsJsonArray()) {
                JsonObject jsonObject = doctorSpecialist.getAsJsonObject();
                if (jsonObject != null) {
                    // Each element uses only the first entry of speciality.lookupDetails. For
                    // example {"speciality":{"lookupDetails":[{"id":5,"value":"Dermatology"}]}}
                    // gives a LookupData with id 5 and value "Dermatology"; other lookup fields
                    // stay null.
                    JsonElement lookupDetails = jsonObject.get("speciality").getAsJsonObject().get("lookupDetails").getAsJsonArray().get(0).getAsJsonObject();
                    LookupData lookupData = new LookupData(null, JsonUtils.getLong(lookupDetails.getAsJsonObject(), "id"), null, JsonUtils.getString(lookupDetails.getAsJsonObject(), "value"), null);
                    specialities.add(lookupData);
                }
            }
        }

        return specialities;
    }

    public String getExperienceMonths() {
        return experienceMonths;
    }

    public String getExperienceYears() {
        return experienceYears;
    }

    public String getFee() {
        return fee;
    }

    public String getFeeMethod() {
        return feeMethod;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        return firstName + " " + lastName;
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public Map<String, Boolean> getSchedules() {
        return schedules;
    }

    public boolean isDoctorFavourite() {
        return isDoctorFavourite;
    }

    public boolean isFullyBooked() {
        return isFullyBooked;
    }

    /**
     * Returns true if any given specialty matches any of the doctor's specialities, using the
     * StringUtils.equalsIgnoreCase comparison instead of equals.
     */
    public boolean isHaveTheseSpecialties(String... specialties) {
        if (getDoctorSpecialities() == null || getDoctorSpecialities().isEmpty()) {
            return false;
        }
        // Called with no arguments, it returns false. It returns true at the first match, so
        // ("dermatology") matches a stored "Dermatology".
        for (String specialty : specialties) {
            for (LookupData lookupData : getDoctorSpecialities()) {
                if (StringUtils.equalsIgnoreCase(lookupData.getValue(), specialty)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isHaveThisSpecialty(String specialty) {
        if (getDoctorSpecialities() == null || getDoctorSpecialities().isEmpty()) {
            return false;
        }

        for (LookupData lookupData : getDoctorSpecialities()) {
            // Throws if a speciality has a null value. The match is exact, unlike the StringUtils.equalsIgnoreCase check
            // in isHaveTheseSpecialties.
            if (lookupData.getValue().equals(specialty)) {
                return true;
            }
        }
        return false;
    }

    public boolean isUserAvailable() {
        return isUserAvailable;
    }

    public boolean isUserOnline() {
        return isUserOnline;
    }

    public void setDoctorFavourite(boolean doctorFavourite) {
        isDoctorFavourite = doctorFavourite;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserAvailable(boolean userAvailable) {
        isUserAvailable = userAvailable;
    }

    public void setUserOnline(boolean userOnline) {
        isUserOnline = userOnline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        // Each boolean goes out as one byte, 1 or 0, and is read back with != 0.
        dest.writeByte(this.isUserAvailable ? (byte) 1 : (byte) 0);
        dest.writeLong(this.dateOfBirth);
        dest.writeString(this.profileImage);
        dest.writeByte(this.isDoctorFavourite ? (byte) 1 : (byte) 0);
        // This writes the list from getDoctorSpecialities, so specialities parsed from JSON are
        // included even if it was never called before.
        dest.writeTypedList(getDoctorSpecialities());
        dest.writeString(this.fee);
        dest.writeString(this.feeMethod);

        // Writes the field directly, so a null settings object is still null after unparceling,
        // and getDoctorSettings then makes a default one.
        dest.writeParcelable(this.doctorSettings, flags);
    }

    protected SearchDoctorData(Parcel in) {
        this.id = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.isUserAvailable = in.readByte() != 0;
        this.dateOfBirth = in.readLong();
        this.profileImage = in.readString();
        this.isDoctorFavourite = in.readByte() != 0;
        // The list read here sets specialities, so getDoctorSpecialities returns it without
        // looking at doctorSpecialities.
        this.specialities = in.createTypedArrayList(LookupData.CREATOR);
        this.fee = in.readString();
        this.feeMethod = in.readString();
        this.doctorSettings = in.readParcelable(DoctorSettings.class.getClassLoader());
    }

    /**
     * Parcelable needs this factory so Android can rebuild SearchDoctorData from a Parcel.
     */
    public static final Creator<SearchDoctorData> CREATOR = new Creator<SearchDoctorData>() {
        @Override
        public SearchDoctorData createFromParcel(Parcel source) {
            return new SearchDoctorData(source);
        }

        @Override
        public SearchDoctorData[] newArray(int size) {
            return new SearchDoctorData[size];
        }
    };
}
