/*
 * Profile of a connected user. ProfileData supplies id, names, display name and photo. This class
 * adds online status, concern, several preference and type ids, circle, active flag, rank, email
 * and connection status, whose SerializedName annotations name the JSON keys Gson maps to them.
 * Instances move between Android components through writeToParcel and the Parcel constructor,
 * which handle the same sixteen values in the same order, the five inherited ones first.
 */
package com.tallevan.sehatkahani.entities.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallevan.sehatkahani.entities.models.ProfileData;

import com.google.gson.annotations.SerializedName;

public class Connection extends ProfileData implements Parcelable {

    public static final Creator<Connection> CREATOR = new Creator<Connection>() {
        @Override
        public Connection createFromParcel(Parcel in) {
            return new Connection(in);
        }

        @Override
        public Connection[] newArray(int size) {
            return new Connection[size];
        }
    };

    /**
     * The JSON key is visibility, but the value is held and exposed as onlineStatus.
     */
    @SerializedName("visibility")
    private String onlineStatus;

    @SerializedName("concern")
    private String concern;

    @SerializedName("workHoursId")
    private int workHoursId;

    @SerializedName("careDurationId")
    private int careDurationId;

    @SerializedName("contactPreferenceId")
    private int contactPreferenceId;

    @SerializedName("userTypeId")
    private int userTypeId;

    @SerializedName("circleId")
    private int circleId;

    /**
     * Kept as an int as it arrives in JSON; getIsActive turns it into a boolean.
     */
    @SerializedName("isActive")
    private int isActive;

    @SerializedName("rank")
    private int rank;

    @SerializedName("email")
    private String email;

    @SerializedName("connectionStatus")
    private String connectionStatus;

    /**
     * No-arg constructor, so instances can be created empty and then filled by Gson or the
     * setters.
     */
    public Connection() {
    }

    /**
     * Restores the five inherited ProfileData fields first, then this class's eleven; the order
     * must mirror writeToParcel or every later value lands in the wrong field.
     */
    protected Connection(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        displayName = in.readString();
        photo = in.readString();
        onlineStatus = in.readString();
        concern = in.readString();
        workHoursId = in.readInt();
        careDurationId = in.readInt();
        contactPreferenceId = in.readInt();
        userTypeId = in.readInt();
        circleId = in.readInt();
        isActive = in.readInt();
        rank = in.readInt();
        email = in.readString();
        connectionStatus = in.readString();
    }

    public int getCareDurationId() {
        return careDurationId;
    }

    public int getCircleId() {
        return circleId;
    }

    public String getConcern() {
        return concern;
    }

    public String getConnectionStatus() {
        return connectionStatus;
    }

    public int getContactPreferenceId() {
        return contactPreferenceId;
    }

    /**
     * Overrides ProfileData and returns this class's own email field, the one mapped from the
     * email key and carried in the Parcel.
     */
    @Override
    public String getEmail() {
        return email;
    }

    /**
     * Only the value 1 counts as active; 0, 2 or any other number gives false.
     */
    public boolean getIsActive() {
        return isActive == 1;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public int getRank() {
        return rank;
    }

    public int getUserTypeId() {
        return userTypeId;
    }

    public int getWorkHoursId() {
        return workHoursId;
    }

    public void setCareDurationId(int careDurationId) {
        this.careDurationId = careDurationId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setConcern(String concern) {
        this.concern = concern;
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public void setContactPreferenceId(int contactPreferenceId) {
        this.contactPreferenceId = contactPreferenceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Takes the raw int, so callers must pass 1 for active to make getIsActive return true.
     */
    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setUserTypeId(int userTypeId) {
        this.userTypeId = userTypeId;
    }

    public void setWorkHoursId(int workHoursId) {
        this.workHoursId = workHoursId;
    }

    /**
     * Writes the inherited strings, then onlineStatus and concern, the seven ints and the last two
     * strings, the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(displayName);
        dest.writeString(photo);
        dest.writeString(onlineStatus);
        dest.writeString(concern);
        dest.writeInt(workHoursId);
        dest.writeInt(careDurationId);
        dest.writeInt(contactPreferenceId);
        dest.writeInt(userTypeId);
        dest.writeInt(circleId);
        dest.writeInt(isActive);
        dest.writeInt(rank);
        dest.writeString(email);
        dest.writeString(connectionStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
