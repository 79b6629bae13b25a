/*
 * Parcelable holder that pairs a numeric area id with a list of LookupData entries. CREATOR
 * rebuilds it from a Parcel, and writeToParcel writes the same two fields back in the same order.
 */
package com.tallevan.sehatkahani.entities.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AreaOfExpertise implements Parcelable
{
    private long areaOfExpertiseId;
    private ArrayList<LookupData> lookupDetails;

    public  static final Parcelable.Creator<AreaOfExpertise> CREATOR = new Parcelable.Creator<AreaOfExpertise>()
    {
        @Override
        public AreaOfExpertise createFromParcel(Parcel parcel)
        {
            return new AreaOfExpertise(parcel);
        }

        @Override
        public AreaOfExpertise[] newArray(int i)
        {
            return new AreaOfExpertise[i];
        }
    };

    /**
     * Reads the long id first and then the typed list, exactly as writeToParcel writes them.
     * Changing the order on one side alone misaligns every later read.
     */
    public AreaOfExpertise(Parcel in)
    {
        areaOfExpertiseId = in.readLong();
        lookupDetails = in.createTypedArrayList(LookupData.CREATOR);
    }


    public long getAreaOfExpertiseId()
    {
        return areaOfExpertiseId;
    }

    public ArrayList<LookupData> getLookupDetails()
    {
        return lookupDetails;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeLong(areaOfExpertiseId);
        parcel.writeTypedList(lookupDetails);
    }
}
