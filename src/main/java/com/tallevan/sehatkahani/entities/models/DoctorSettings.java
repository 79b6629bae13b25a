/*
 * Doctor preference flags, filled by Gson or by the Parcel constructor. Each getter replaces a
 * null value with a default (false, false, 1) and stores it back. Nullable values are parcelled
 * behind a byte tag so that null survives: for the Booleans 0 means null, 1 means true and 2 means
 * false; for the Integer, a 0 tag means null and a 1 tag is followed by the int.
 */
package com.tallevan.sehatkahani.entities.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DoctorSettings implements Parcelable
{
    private Boolean instantConsultation;
    /**
     * These initial values apply only to objects made with the no-arg constructor. The Parcel
     * constructor overwrites them, so a parcelled null stays null until a getter runs.
     */
    private Boolean muteNotifications = false;
    private Integer timeToBookAppointment = 1;

    public static final Parcelable.Creator<DoctorSettings> CREATOR = new Parcelable.Creator<DoctorSettings>()
    {
        @Override
        public DoctorSettings createFromParcel(Parcel parcel) {
            return new DoctorSettings(parcel);
        }

        @Override
        public DoctorSettings[] newArray(int i) {
            return new DoctorSettings[i];
        }
    };

    public DoctorSettings()
    {
    }

    protected DoctorSettings(Parcel in)
    {
        byte instantConsultationByte = in.readByte();
        // Decodes the three-state byte: 0 gives null, 1 gives true, and any other value, including
        // the 2 that writeToParcel uses, gives false.
        instantConsultation = instantConsultationByte == 0 ? null : instantConsultationByte == 1;
        byte muteNotificationsByte = in.readByte();
        muteNotifications = muteNotificationsByte == 0 ? null : muteNotificationsByte == 1;
        // A zero tag means no int follows, so skipping readInt keeps the parcel position correct.
        if (in.readByte() == 0) {
            timeToBookAppointment = null;
        } else {
            timeToBookAppointment = in.readInt();
        }
    }

    /**
     * Substitutes false and stores it when the value is unset, so a later writeToParcel writes 2
     * instead of the null tag 0.
     */
    public Boolean getInstantConsultation()
    {
        if (instantConsultation == null)
        {
            instantConsultation = false;
        }
        return instantConsultation;
    }

    public void setInstantConsultation(Boolean instantConsultation)
    {
        this.instantConsultation = instantConsultation;
    }

    public Boolean getMuteNotifications()
    {
        if (muteNotifications == null)
        {
            muteNotifications = false;
        }
        return muteNotifications;
    }

    public void setMuteNotifications(Boolean muteNotifications)
    {
        this.muteNotifications = muteNotifications;
    }

    /**
     * Defaults to 1 and stores it when unset, so the value is never null after this call.
     */
    public Integer getTimeToBookAppointment()
    {
        if (timeToBookAppointment == null)
        {
            timeToBookAppointment = 1;
        }
        return timeToBookAppointment;
    }

    public void setTimeToBookAppointment(Integer timeToBookAppointment)
    {
        this.timeToBookAppointment = timeToBookAppointment;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Nested ternary producing the tag: null gives 0, true gives 1, false gives 2.
        parcel.writeByte((byte) (instantConsultation == null ? 0 : instantConsultation ? 1 : 2));
        parcel.writeByte((byte) (muteNotifications == null ? 0 : muteNotifications ? 1 : 2));
        if (timeToBookAppointment == null)
        {
            parcel.writeByte((byte) (0));
        } else
        {
            parcel.writeByte((byte) (1));
            parcel.writeInt(timeToBookAppointment);
        }
    }
}
