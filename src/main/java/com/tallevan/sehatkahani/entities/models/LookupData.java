/*
 * Generic lookup entry with two ids, a code, a value and a name, used in lists across the profile
 * models. It is parcelled field by field and compared on all five fields. getId falls back to
 * lookupId when no separate id is present.
 */
package com.tallevan.sehatkahani.entities.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class LookupData implements Parcelable
{
    /**
     * Boxed so that an absent id can be told apart from 0; getId relies on this to fall back.
     */
    private Long id;
    private long lookupId;
    private String code;
    private String value;
    private String name;

    public LookupData(Long id, long lookupId, String code, String value, String name)
    {
        this.id = id;
        this.lookupId = lookupId;
        this.code = code;
        this.value = value;
        this.name = name;
    }

    public LookupData()
    {
    }

    /**
     * For example, a null id with lookupId 12 returns 12, and id 5 with lookupId 12 returns 5.
     */
    public long getId()
    {
        return id == null ? lookupId : id;
    }

    public long getLookupId()
    {
        return lookupId;
    }

    public String getCode()
    {
        return code;
    }

    public String getValue()
    {
        return value;
    }

    public String getName()
    {
        return name;
    }

    public static final Parcelable.Creator<LookupData> CREATOR = new Parcelable.Creator<LookupData>()
    {
        @Override
        public LookupData createFromParcel(Parcel parcel)
        {
            return new LookupData(parcel);
        }

        @Override
        public LookupData[] newArray(int i)
        {
            return new LookupData[i];
        }
    };

    protected LookupData(Parcel in)
    {
        // readValue restores the boxed id, including null, matching writeValue in writeToParcel.
        id = (Long) in.readValue(Long.class.getClassLoader());
        lookupId = in.readLong();
        code = in.readString();
        value = in.readString();
        name = in.readString();
    }

    @Override
    public String toString()
    {
        // Prefers value, then name, and returns an empty string rather than null when both are
        // missing.
        return value != null ? value : name != null ? name : "";
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || LookupData.class != o.getClass()) return false;
        LookupData that = (LookupData) o;
        // Compares the raw id field rather than getId. An entry with a null id and lookupId 12 is
        // therefore unequal to one with id 12 and lookupId 12, and entries with the same ids but
        // different text are unequal too.
        return lookupId == that.lookupId &&
                Objects.equals(id, that.id) &&
                Objects.equals(code, that.code) &&
                Objects.equals(value, that.value) &&
                Objects.equals(name, that.name);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same five fields that equals compares, so equal entries always share a hash.
        return Objects.hash(id, lookupId, code, value, name);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeValue(id);
        parcel.writeLong(lookupId);
        parcel.writeString(code);
        parcel.writeString(value);
        parcel.writeString(name);
    }
}
