/*
 * Case link record from JSON with ids, details and a case number that may arrive either directly
 * or nested under the "case" key. It is parcelled as three strings then three ints, and the nested
 * number is flattened into caseNo on write, so a parcelled copy carries the number in caseNo and
 * leaves aCase null.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallevan.sehatkahani.entities.base.BaseEntity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class CaseDetails extends BaseEntity implements Parcelable {
    int id;
    String caseId;
    String details;
    String caseNo;
    @SerializedName("case")
    Case aCase;
    int appointmentId;
    int consultationId;

    protected CaseDetails(Parcel in) {
        caseId = in.readString();
        details = in.readString();
        caseNo = in.readString();
        id = in.readInt();
        appointmentId = in.readInt();
        consultationId  = in.readInt();
    }

    public int getAppointmentId() {
        return appointmentId;
    }

    public String getCaseId() {
        return caseId;
    }

    /**
     * Falls back to the nested case's number when caseNo is absent; in that case aCase must be
     * non-null.
     */
    public String getCaseNo() {
        if(caseNo==null)
            return aCase.caseNumber;
        return caseNo;
    }

    public int getConsultationId() {
        return consultationId;
    }

    public String getDetails() {
        return details;
    }
    public int getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(caseId);
        dest.writeString(details);
        // Writes caseNo when set; otherwise the nested case number, or null when there is no
        // nested case either.
        dest.writeString(caseNo != null || aCase == null ? caseNo : aCase.caseNumber);
        dest.writeInt(id);
        dest.writeInt(appointmentId);
        dest.writeInt(consultationId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaseDetails> CREATOR = new Creator<CaseDetails>() {
        @Override
        public CaseDetails createFromParcel(Parcel in) {
            return new CaseDetails(in);
        }

        @Override
        public CaseDetails[] newArray(int size) {
            return new CaseDetails[size];
        }
    };

    @Override
    public void loadJson(JsonElement jsonObject) {

    }

    class Case{
        public String caseNumber;
        public String id;
    }
}
