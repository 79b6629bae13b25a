/*
 * Extends the patient past-history entry with a booster, a vaccination and a booster quantity read
 * from JSON. Of these, only boosterQuantity is added to the parcel, and it follows the superclass
 * state.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;

import com.google.gson.annotations.SerializedName;

public class Immunization extends PatientPastHistory implements Parcelable {
    @SerializedName("booster")
    private Booster booster;
    @SerializedName("vaccination")
    private Vaccination vaccination;
    @SerializedName("boosterQuantity")
    private String boosterQuantity;
    public Immunization() {
    }

    public Booster getBooster() {
        return booster;
    }

    public String getBoosterQuantity() {
        // A null or empty quantity is returned as the localized none string, so callers never
        // receive an empty value.
        return TextUtils.isEmpty(boosterQuantity) ? AppUtils.getString(R.string.none): boosterQuantity;
    }

    public Vaccination getVaccination() {
        return vaccination;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Appended after the superclass fields, and read back in the same position by the Parcel
        // constructor once super(in) has consumed its part.
        dest.writeString(this.boosterQuantity);
    }

    protected Immunization(Parcel in) {
        super(in);
        this.boosterQuantity = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Immunization> CREATOR = new Creator<Immunization>() {
        @Override
        public Immunization createFromParcel(Parcel source) {
            return new Immunization(source);
        }

        @Override
        public Immunization[] newArray(int size) {
            return new Immunization[size];
        }
    };
}
