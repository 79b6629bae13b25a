/*
 * Holds one lifestyle entry with type, name and frequency strings filled by Gson from the JSON
 * keys in its annotations. It travels between Android components as a Parcelable whose own three
 * fields follow the LifeStyleMedication part in the parcel.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ActivityPhysicalSocial extends LifeStyleMedication implements Parcelable {
    @SerializedName("type")
    private String type;
    @SerializedName("name")
    private String name;
    @SerializedName("frequency")
    private String frequency;

    public ActivityPhysicalSocial() {
    }

    public String getFrequency() {
        return frequency;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first; the Parcel constructor calls super(in) before its own
        // reads, so both sides must keep this order.
        super.writeToParcel(dest,flags);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.frequency);
    }

    public static final Parcelable.Creator<ActivityPhysicalSocial> CREATOR = new Parcelable.Creator<ActivityPhysicalSocial>() {
        @Override
        public ActivityPhysicalSocial createFromParcel(Parcel source) {
            return new ActivityPhysicalSocial(source);
        }

        @Override
        public ActivityPhysicalSocial[] newArray(int size) {
            return new ActivityPhysicalSocial[size];
        }
    };

    protected ActivityPhysicalSocial(Parcel in) {
        super(in);
        // Read in the same order writeToParcel writes them: type, name, then frequency.
        this.type = in.readString();
        this.name = in.readString();
        this.frequency = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
