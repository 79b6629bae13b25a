/*
 * Extends a past-history record with the allergy, its reaction and a treatment string, all mapped
 * from JSON by Gson, and parcels them after the PatientPastHistory fields.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Allergies, allergyReaction and treatment are added to the parcel after the superclass part.
 */
public class Allergy extends PatientPastHistory implements Parcelable {
    @SerializedName("allergy")
    private Allergies allergies;
    @SerializedName("allergyReaction")
    private AllergyReaction allergyReaction;
    @SerializedName("treatment")
    private String treatment;

    public Allergy() { }

    public Allergies getAllergies() {
        return allergies;
    }

    public AllergyReaction getAllergyReaction() {
        return allergyReaction;
    }

    public String getTreatment() {
        return treatment;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        // writeValue is used because Allergies and AllergyReaction are Serializable rather than
        // Parcelable; the parcel stores a type tag with each value, and a null field comes back as
        // null.
        dest.writeValue(this.allergies);
        dest.writeValue(this.allergyReaction);
        dest.writeString(this.treatment);
    }
    public static final Parcelable.Creator<Allergy> CREATOR = new Parcelable.Creator<Allergy>() {
        @Override
        public Allergy createFromParcel(Parcel source) {
            return new Allergy(source);
        }

        @Override
        public Allergy[] newArray(int size) {
            return new Allergy[size];
        }
    };

    /**
     * Reads the superclass part first, then allergies, allergyReaction and treatment, matching writeToParcel.
     */
    protected Allergy(Parcel in) {
        super(in);
        // readValue returns Object, so each cast must match the type written at the same position;
        // the class loader given here resolves the serialized class.
        this.allergies = (Allergies) in.readValue(Allergies.class.getClassLoader());
        this.allergyReaction = (AllergyReaction) in.readValue(AllergyReaction.class.getClassLoader());
        this.treatment = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
