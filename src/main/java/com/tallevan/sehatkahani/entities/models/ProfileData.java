/*
 * Holds a user profile and passes part of it between Android components as a Parcelable. The
 * static create...Map helpers use no instance state. They build flat string maps of form fields
 * keyed by the KEY_ constants, one each for the patient and doctor basic, contact and career
 * sections. Instance getters mostly return raw fields. A few give derived views: age, full name
 * and a "city, country" public address. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order.
 */
package com.tallevan.sehatkahani.entities.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tallevan.sehatkahani.utils.AppUtils;
import com.google.gson.annotations.SerializedName;
import com.sehatkahani.corp.app.R;

import java.util.Date;
import java.util.HashMap;

public class ProfileData implements Parcelable {
    public static final String ROLE_DOCTOR = "doctor";
    public static final String ROLE_PATIENT = "patient";
    public static final String GENDER_MALE = "Male";
    public static final String GENDER_FEMALE = "Female";
    public static final String GENDER_OTHER = "Other";
    /**
     * Keys for the maps built by the static helpers below; each value is the field name placed in
     * the map.
     */
    private static final String KEY_FIRST_NAME = "firstName";
    private static final String KEY_LAST_NAME = "lastName";

    private static final String KEY_ADDRESS_2 = "address2";
    private static final String KEY_PMDC_LICENSE = "pmdcLicense";
    /**
     * Public, and the same text as the SerializedName on photo, so callers can name the photo
     * field by this constant.
     */
    public static final String KEY_PROFILE_IMAGE = "photo";

    protected String id;
    protected String firstName;
    protected String lastName;
    private String email;
    protected String displayName;
    private String phone;

    /**
     * Birth date as epoch milliseconds, boxed so a missing date stays null; getDateOfBirth passes
     * that null on.
     */
    private Long dateOfBirth;
    private String city;

    private String address1;

    private String address2;

    /**
     * When Gson maps this class, the JSON key "photo" fills this field. getProfileImage treats
     * blank text here as no image.
     */
    @SerializedName("photo")
    protected String photo;
    private String cnic;
    private LookupData country;

    private final static String KEY_WORK_ADDRESS = "workAddress";

    private final static String KEY_EXPERIENCE_YEARS = "experienceYears";
    private final static String KEY_EXPERIENCE_MONTHS  = "experienceMonths";
    private final static String KEY_FEE_METHOD = "feeMethod";
    private final static String KEY_FEE  = "fee";

    private final static String KEY_DATE_OF_BIRTH = "dateOfBirth";
    private final static String KEY_CITY = "city";
    private final static String KEY_ADDRESS_1 = "address1";
    private final static String KEY_PHONE = "phone";
    private final static String KEY_WEIGHT = "weight";
    private final static String KEY_EMPLOYEE_ID = "employeeId";
    private final static String KEY_NIC = "cnic";
    private final static String KEY_HEIGHT = "height";
    private final static String KEY_SPECIALITY_IDS = "specialityIds";
    private final static String KEY_AWARDS = "awards";
    private final static String KEY_QUALIFICATIONS = "qualifications";
    private final static String KEY_HOSPITALS = "hospitals";
    private final static String KEY_GENDER_ID = "genderId";
    private final static String KEY_BLOOD_GROUP_ID = "bloodGroupId";
    private final static String KEY_MARITAL_STATUS_ID = "maritalStatusId";
    private final static String KEY_EXPERTISE_IDS = "areaOfExpertiseId";
    private final static String KEY_WORK_PHONE = "workPhone";

    private final static String KEY_EMERGENCY_PHONE = "emergencyPhone";
    private final static String KEY_COMPANY_ID = "companyId";
    private final static String KEY_COUNTRY_ID = "countryId";
    private final static String KEY_STATE_ID = "stateId";
    private final static String KEY_LANGUAGE_ID = "languageId";
    private final static String KEY_IS_PROFILE_CREATED = "isProfileCreated";
    private final static String KEY_STATUS = "status";
    /**
     * Texts that a caller can pass as feeMethod to createCareerInfoDoctorMap.
     */
    public final static String FEE_METHOD_TIME = "time";

    public final static String FEE_METHOD_CONSULTATION = "consultation";

    /**
     * Boxed, so null means no value was given; getProfileCreated returns the Boolean as is.
     */
    protected Boolean isProfileCreated;

    /**
     * Nested role object; getUserRole reads its text through userRole.role.role.
     */
    private UserRole userRole;

    private LookupData state;

    private LookupData gender;
    private LookupData status;

    private LookupData maritalStatus;
    private LookupData language;

    private String pubnubChannel;



    /**
     * Builds the full patient profile map with every key present, even when its value is null. The
     * Long ids pass through String.valueOf, so a countryId of 3 is sent as "3" and a null id as
     * the text "null".
     */
    public static HashMap<String, String> createPatientProfileMap(String firstName, String lastName, String phone, String emergencyPhone, String dateOfBirth, String city, String address1, String address2, String employeeId, String weight,  Long countryId, Long stateId, Long genderId, Long maritalStatusId, Long bloodGroupId) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_FIRST_NAME, firstName);
        map.put(KEY_LAST_NAME, lastName);
        map.put(KEY_PHONE, phone);
        map.put(KEY_EMERGENCY_PHONE, emergencyPhone);
        map.put(KEY_DATE_OF_BIRTH, dateOfBirth);
        map.put(KEY_CITY, city);
        map.put(KEY_ADDRESS_1, address1);
        map.put(KEY_ADDRESS_2, address2);
        map.put(KEY_EMPLOYEE_ID, employeeId);
        map.put(KEY_WEIGHT, weight);
        map.put(KEY_COUNTRY_ID, String.valueOf(countryId));
        map.put(KEY_STATE_ID, String.valueOf(stateId));

        map.put(KEY_GENDER_ID, String.valueOf(genderId));
        map.put(KEY_MARITAL_STATUS_ID, String.valueOf(maritalStatusId));

        map.put(KEY_BLOOD_GROUP_ID, String.valueOf(bloodGroupId));

        return map;
    }

    /**
     * Short basic-info map: names always go in. employeeId and companyId go in only when
     * non-empty, since TextUtils.isEmpty treats both null and "" as empty.
     */
    public static HashMap<String, String> createBasicInfoPatientMap(String firstName, String lastName, String employeeId, String companyId) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_FIRST_NAME, firstName);
        map.put(KEY_LAST_NAME, lastName);
        if (!TextUtils.isEmpty(employeeId)) {
            map.put(KEY_EMPLOYEE_ID, employeeId);
        }

        if (!TextUtils.isEmpty(companyId)) {
            map.put(KEY_COMPANY_ID, companyId);
        }
        return map;
    }

    /**
     * Patient basic-info map that leaves out nic, height, blood group and company when they are
     * null, but always sends gender and marital status ids. Weight is sent when given, so 72
     * becomes "72". When weight is null and shouldSendWeightAlways is true, it is sent as "0".
     */
    public static HashMap<String, String> createBasicInfoPatientMap(String firstName, String lastName, String dateOfBirth, Float height, Long genderId, Long bloodGroupId, Long maritalStatusId, String employeeId, String companyId, Long weight, String nic, boolean shouldSendWeightAlways) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_FIRST_NAME, firstName);
        map.put(KEY_LAST_NAME, lastName);
        map.put(KEY_DATE_OF_BIRTH, dateOfBirth);
        // Only null is skipped here, so an empty nic is still sent, unlike the TextUtils checks in
        // the shorter overload.
        if (nic != null) {
            map.put(KEY_NIC, nic);
        }

        if (height != null) {
            map.put(KEY_HEIGHT, String.valueOf(height));
        }

        map.put(KEY_GENDER_ID, String.valueOf(genderId));
        if (bloodGroupId != null) {
            map.put(KEY_BLOOD_GROUP_ID, String.valueOf(bloodGroupId));
        }

        map.put(KEY_MARITAL_STATUS_ID, String.valueOf(maritalStatusId));
        // In this overload employeeId goes in even when null or empty.
        map.put(KEY_EMPLOYEE_ID, employeeId);
        if (companyId != null) {
            map.put(KEY_COMPANY_ID, companyId);
        }
        if(shouldSendWeightAlways || weight != null) {
            map.put(KEY_WEIGHT, String.valueOf(weight != null ? weight : 0L));
        }
        return map;
    }



    /**
     * Doctor contact map. The ids are primitive longs, so both id keys always hold digits, for
     * example "12".
     */
    public static HashMap<String, String> createContactInfoDoctorMap(long countryId, long stateId, String phone, String city, String address1) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_COUNTRY_ID, String.valueOf(countryId));
        map.put(KEY_STATE_ID, String.valueOf(stateId));
        map.put(KEY_PHONE, phone);
        map.put(KEY_CITY, city);
        map.put(KEY_ADDRESS_1, address1);
        return map;
    }

    /**
     * Same fields as the doctor contact map plus the emergency phone.
     */
    public static HashMap<String, String> createContactInfoPatientMap(long countryId, long stateId, String phone, String emergencyPhone, String city, String address1) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_COUNTRY_ID, String.valueOf(countryId));
        map.put(KEY_STATE_ID, String.valueOf(stateId));
        map.put(KEY_PHONE, phone);
        map.put(KEY_EMERGENCY_PHONE, emergencyPhone);
        map.put(KEY_CITY, city);
        map.put(KEY_ADDRESS_1, address1);
        return map;
    }


    /**
     * Doctor basic-info map with every key present. Null ids are sent as "null" through
     * String.valueOf. KEY_PMDC_LICENSE is used only by this builder.
     */
    public static HashMap<String, String> createBasicInfoDoctorMap(String firstName, String lastName, String dateOfBirth, Long genderId, Long maritalStatusId, String pmdcLicense) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_FIRST_NAME, firstName);
        map.put(KEY_LAST_NAME, lastName);
        map.put(KEY_DATE_OF_BIRTH, dateOfBirth);
        map.put(KEY_GENDER_ID, String.valueOf(genderId));
        map.put(KEY_MARITAL_STATUS_ID, String.valueOf(maritalStatusId));
        map.put(KEY_PMDC_LICENSE, pmdcLicense);
        return map;
    }

    /**
     * Doctor career map. Null or empty experience values become "0", so both experience keys are
     * always present. Fee, fee method, speciality ids and expertise ids are left out when empty.
     * Qualifications go in only when the array has items, while hospitals and awards always go in
     * through AppUtils.toJsonArray. Work address and phone go in when non-empty, or in every case
     * when shouldSendAlways is true, which lets an empty value be sent.
     */
    public static HashMap<String, String> createCareerInfoDoctorMap(String experienceYears, String experienceMonths, String feeMethod, String fee, String specialityIds, String expertiseIds, String[] qualifications, String[] hospitals, String[] awards, String workAddress, String workPhone, boolean shouldSendAlways) {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(experienceYears)) {
            map.put(KEY_EXPERIENCE_YEARS, String.valueOf(experienceYears));

        }else {
            map.put(KEY_EXPERIENCE_YEARS, "0");
        }
        if (!TextUtils.isEmpty(experienceMonths)) {
            map.put(KEY_EXPERIENCE_MONTHS, String.valueOf(experienceMonths));
        }else {
            map.put(KEY_EXPERIENCE_MONTHS, "0");
        }

        if (!TextUtils.isEmpty(feeMethod)) {
            map.put(KEY_FEE_METHOD, feeMethod);
        }

        if (!TextUtils.isEmpty(fee)) {
            map.put(KEY_FEE, fee);
        }
        if (!TextUtils.isEmpty(specialityIds)) {
            map.put(KEY_SPECIALITY_IDS, specialityIds);
        }
        if (!TextUtils.isEmpty(expertiseIds)) {
            map.put(KEY_EXPERTISE_IDS, expertiseIds);
        }
        if (qualifications != null && qualifications.length > 0) {
            map.put(KEY_QUALIFICATIONS, AppUtils.toJsonArray(qualifications));
        }
        map.put(KEY_HOSPITALS, AppUtils.toJsonArray(hospitals));
        map.put(KEY_AWARDS, AppUtils.toJsonArray(awards));

        // This if has no braces, so it guards only the single put on the next line.
        if (shouldSendAlways || !TextUtils.isEmpty(workAddress))
        map.put(KEY_WORK_ADDRESS, workAddress);
        if (shouldSendAlways || !TextUtils.isEmpty(workPhone)) {
            map.put(KEY_WORK_PHONE, workPhone);
        }
        return map;
    }



    // Without a city, the location counts only when the country has a value
    private boolean isLocationAvailable() {
        String location = city;
        if (location == null) {
            location = ", " + (country != null && country.getValue() != null ? country.getValue() : "");
        }
        // Any non-null city, even "", differs from ", ", so the location counts as available
        // whenever a city is set.
        return !location.equals(", ");
    }

    /**
     * Fills each missing part with "N/A": a null city with country value "X" gives "N/A, X", and
     * city "Y" with no country gives "Y, N/A".
     */
    private String getLocationAddress() {
        return (city == null ? "N/A" : city) + ", " + getCountryName();
    }

    private String getCountryName() {
        return country != null && country.getValue() != null ? country.getValue() : "N/A";
    }

    public ProfileData() {
    }






    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }
    public int getAge() {
        // Age is worked out again on every call from the stored birth date through
        // AppUtils.yearsSince. getDateOfBirth gives null when no date is stored.
        return AppUtils.yearsSince(getDateOfBirth());
    }
    public String getAgeFormat() {
        // An age of 0 shows the na string resource instead of "0".
        return getAge() == 0 ? AppUtils.getString(R.string.na) : String.valueOf(getAge());
    }
    public String getCity() {
        return city;
    }

    public LookupData getCountry() {
        return country;
    }

    public Date getDateOfBirth() {
        // Makes a new Date on each call from the stored milliseconds, so changing the returned
        // Date leaves this profile unchanged.
        return dateOfBirth != null ? new Date(dateOfBirth) : null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        // Names are joined as they are: first name "A" with a null last name gives "A null".
        return firstName + " " + lastName;
    }

    public LookupData getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public LookupData getLanguage() {
        return language;
    }

    public String getLastName() {
        return lastName;
    }

    public LookupData getMaritalStatus() {
        return maritalStatus;
    }

    public String getNic() {
        return cnic;
    }

    public String getPhone() {
        return phone;
    }

    public Boolean getProfileCreated() {
        return isProfileCreated;
    }

    public String getProfileImage() {
        // Null, empty or whitespace-only photo text all come back as null, so callers only need a
        // null check.
        return photo != null && !photo.trim().isEmpty() ? photo : null;
    }

    public String getPublicAddress() {
        // Gives "N/A" when there is neither a city nor a country value; otherwise gives the "city,
        // country" form from getLocationAddress.
        return isLocationAvailable() ? getLocationAddress() : "N/A";
    }

    public String getPubnubChannel() {
        return pubnubChannel;
    }

    public LookupData getState() {
        return state;
    }

    public LookupData getStatus() {
        return status;
    }

    public boolean isUserActive() {
        // Compares the status lookup's value with "Active", case-sensitively; it reads through
        // getStatus, so a status lookup must be set.
        return getStatus().getValue().equals("Active");
    }

    public String getUserRole() {
        // Reads the role text two levels down, userRole.role.role.
        return userRole.getRole();
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setProfileCreated(Boolean profileCreated) {
        isProfileCreated = profileCreated;
    }

    public void setProfileImage(String profileImage) {
        this.photo = profileImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in a fixed order that the Parcel constructor reads back. A field added
        // here must be read at the same position there.
        dest.writeString(this.id);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.email);
        dest.writeString(this.displayName);
        dest.writeString(this.phone);
        // Uses writeValue instead of writeLong, so a null birth date survives the round trip.
        dest.writeValue(this.dateOfBirth);
        dest.writeString(this.city);
        dest.writeString(this.address1);
        dest.writeString(this.address2);
        dest.writeString(this.photo);
        // writeParcelable also records null, so a missing lookup comes back as null.
        dest.writeParcelable(this.country, flags);
        dest.writeParcelable(this.state, flags);
        dest.writeParcelable(this.gender, flags);
        dest.writeParcelable(this.status, flags);
        dest.writeParcelable(this.maritalStatus, flags);
        dest.writeParcelable(this.language, flags);
        dest.writeString(this.pubnubChannel);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected ProfileData(Parcel in) {
        this.id = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.displayName = in.readString();
        this.phone = in.readString();
        // readValue returns an Object, cast back to Long; a written null reads back as null.
        this.dateOfBirth = (Long) in.readValue(Long.class.getClassLoader());
        this.city = in.readString();
        this.address1 = in.readString();
        this.address2 = in.readString();
        this.photo = in.readString();
        this.country = in.readParcelable(LookupData.class.getClassLoader());
        this.state = in.readParcelable(LookupData.class.getClassLoader());
        this.gender = in.readParcelable(LookupData.class.getClassLoader());
        this.status = in.readParcelable(LookupData.class.getClassLoader());
        this.maritalStatus = in.readParcelable(LookupData.class.getClassLoader());
        this.language = in.readParcelable(LookupData.class.getClassLoader());
        this.pubnubChannel = in.readString();
    }

    /**
     * Parcelable needs this factory so Android can rebuild ProfileData from a Parcel.
     */
    public static final Creator<ProfileData> CREATOR = new Creator<ProfileData>() {
        @Override
        public ProfileData createFromParcel(Parcel source) {
            return new ProfileData(source);
        }

        @Override
        public ProfileData[] newArray(int size) {
            return new ProfileData[size];
        }
    };

    /**
     * Inner class mirroring the nested role object: an id plus a Role whose role field holds the
     * text.
     */
    public class UserRole {
        private Integer id;

        private Role role;

        class Role {
            private String role;

            String getRole() {
                return role;
            }
        }

        public Integer getId() {
            return id;
        }

        public String getRole() {
            return role.getRole();
        }
    }
}
