/*
 * Carries a case id and a doctor id, and lets them cross Android component boundaries as a
 * Parcelable. writeToParcel writes CaseId, then DoctorId, and the Parcel constructor reads them
 * back in that same order, which the two methods must keep.
 */
package com.tallevan.sehatkahani.entities.responses;

import android.os.Parcel;
import android.os.Parcelable;

public class CaseresponseModel implements Parcelable {
    public String CaseId ;
    public String DoctorId ;

    public CaseresponseModel(String caseId) {
        CaseId = caseId;
    }

    public CaseresponseModel(String caseId, String doctorId) {
        CaseId = caseId;
        DoctorId = doctorId;
    }

    public String getCaseId() {
        return CaseId;
    }

    public String getDoctorId() {
        return DoctorId;
    }

    public void setCaseId(String caseId) {
        CaseId = caseId;
    }

    public void setDoctorId(String doctorId) {
        DoctorId = doctorId;
    }




    public CaseresponseModel(){


    }

    /**
     * Read order must match writeToParcel; swapping the two reads would put the doctor id into
     * CaseId.
     */
    protected CaseresponseModel(Parcel in) {
        CaseId = in.readString();
        DoctorId = in.readString();
    }

    /**
     * Used by the Android framework to rebuild instances from a Parcel and to allocate typed
     * arrays.
     */
    public static final Creator<CaseresponseModel> CREATOR = new Creator<CaseresponseModel>() {
        @Override
        public CaseresponseModel createFromParcel(Parcel in) {
            return new CaseresponseModel(in);
        }

        @Override
        public CaseresponseModel[] newArray(int size) {
            return new CaseresponseModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CaseId);
        dest.writeString(DoctorId);
    }
}
