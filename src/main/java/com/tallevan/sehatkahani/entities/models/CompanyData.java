/*
 * Holds a company's id and name as read from JSON by Gson, and passes it between Android
 * components as a Parcelable; toString gives the name, so adapters that call it show the company
 * name.
 */
package com.tallevan.sehatkahani.entities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A company a patient can belong to; its name is what lists and fields show.
 */
public class CompanyData implements Parcelable
{
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public CompanyData()
    {
    }

    /**
     * Reads id then name, the same order writeToParcel writes them; the two must change together
     * or the fields come back swapped.
     */
    protected CompanyData(Parcel in)
    {
        id = in.readString();
        name = in.readString();
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        // Returns null when the JSON had no name, since Gson then leaves the field unset.
        return name;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(id);
        parcel.writeString(name);
    }

    public static final Parcelable.Creator<CompanyData> CREATOR = new Parcelable.Creator<CompanyData>()
    {
        @Override
        public CompanyData createFromParcel(Parcel source)
        {
            return new CompanyData(source);
        }

        @Override
        public CompanyData[] newArray(int size)
        {
            return new CompanyData[size];
        }
    };
}
