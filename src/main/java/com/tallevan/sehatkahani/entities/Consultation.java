/*
 * Models one consultation that Gson fills from the @SerializedName keys and that moves between
 * Android components as a Parcelable. The status arrives as raw JSON, and getStatusFromJson
 * reduces it to a string. After a parcel round trip that JSON is gone, so the string travels in
 * consultationStatus and isActive falls back to it. Doctor and patient data are exposed together
 * as ProfileData through getProfileData, which prefers the doctor. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tallevan.sehatkahani.entities.base.BaseEntity;
import com.tallevan.sehatkahani.entities.chat.ChatSession;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.entities.models.ProfileData;

import app.util.JsonUtils;
import app.util.StringUtils;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class Consultation extends BaseEntity implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("appointmentId")
    private int appointmentId;
    @SerializedName("description")
    private String description;
    @SerializedName("notes")
    private String notes;
    @SerializedName("summary")
    private String summary;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("caseDetail")
    private CaseDetails caseDetail;
    /**
     * Kept as an unparsed JsonElement and reduced to a display string only on demand by
     * getStatusFromJson; it is null on an instance restored from a parcel.
     */
    @SerializedName("status")
    private JsonElement status;

    public String companyId;
    boolean isEnabled = true;
    boolean isSelected = false;
    /**
     * Holds the status string restored from a parcel; isActive reads it and writeToParcel writes
     * it again when the JSON status is absent.
     */
    private String consultationStatus;

    public Consultation() {
    }

    /**
     * Equality is by id alone, so two instances with the same id match even if every other field
     * differs; hashCode is derived from id to agree.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof Consultation) {
                Consultation consultation = (Consultation) obj;
                return this.id == consultation.id;
            }
        } else {
            return false;
        }
        // Reached only when obj is non-null and not a Consultation, in which case the superclass
        // comparison decides.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return id;
    }

    @SerializedName("prescription")
    private Prescription prescription;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppointmentId() {
        return appointmentId;
    }

    public String getDescription() {
        return description;
    }

    public String getNotes() {
        return StringUtils.orEmpty(notes);
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getSummary() {
        return summary;
    }

    @SerializedName("appointment")
    private AppointmentDetail appointmentDetail;

    @SerializedName("patient")
    private PatientData patientData;

    @SerializedName("doctor")
    private DoctorData doctorData;

    @SerializedName("chatSession")
    private ChatSession chatSession;

    public ChatSession getChatSession() {
        return chatSession;
    }

    public AppointmentDetail getAppointmentDetail() {
        return appointmentDetail;
    }

    public ProfileData getProfileData() {
        // Returns the doctor when one is set, otherwise the patient, which may itself be null;
        // both are used through the ProfileData type.
        return doctorData == null ? patientData : doctorData;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getStatus() {
        // Always goes through the JSON, so after parcel restoration this returns an empty string
        // even when consultationStatus holds a value.
        return getStatusFromJson();
    }

    public String getStatusFromJson() {
        // A null status, as after parcel restoration, yields an empty string instead of being
        // dereferenced.
        if (status == null) {
            return "";
        }
        // Expects status to be a JSON object whose lookupDetails holds at least one element; the
        // first element's value is returned, so {"lookupDetails":[{"value":"Active"}]} gives
        // "Active".
        JsonElement jsonStatus =
                JsonUtils.getElement(status.getAsJsonObject(), "lookupDetails").get(0);
        return
                jsonStatus.getAsJsonObject()
                        .get("value")
                        .getAsString();
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public CaseDetails getCaseDetail() {
        return caseDetail;
    }

    /**
     * Compares the JSON status when present, otherwise the parcel-restored status string.
     */
    public boolean isActive() {
        return "Active".equals(TextUtils.isEmpty(getStatus()) ? consultationStatus : getStatus());
    }

    public Prescription getPrescription() {
        return prescription;
    }

    public void setPrescription(Prescription prescription) {
        this.prescription = prescription;
    }

    public DoctorData getDoctorData() {
        return doctorData;
    }

    public PatientData getPatientData() {
        return patientData;
    }

    @Override
    public void loadJson(JsonElement jsonElement) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel layout, and the Parcel constructor reads the same sequence,
        // so any field added here must be read back at the same position there.
        dest.writeByte((byte) (this.isEnabled ? 1 : 0));
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
        dest.writeInt(this.id);
        dest.writeInt(this.appointmentId);
        dest.writeString(this.description);
        dest.writeString(this.notes);
        dest.writeString(this.summary);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        // Writes whichever status is available: the JSON value when non-empty, otherwise the
        // previously restored consultationStatus, so the status survives repeated parceling.
        dest.writeString(TextUtils.isEmpty(getStatus()) ? consultationStatus : getStatusFromJson());
        // Nested objects go through writeParcelable, so each one must itself be Parcelable; a null
        // field is written as null and reads back as null.
        dest.writeParcelable(this.patientData, flags);
        dest.writeParcelable(this.doctorData, flags);
        dest.writeParcelable(this.prescription, flags);
        dest.writeParcelable(this.appointmentDetail, flags);
        dest.writeString(this.companyId);
        dest.writeParcelable(this.caseDetail, flags);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; status JSON and
     * chatSession are not restored.
     */
    protected Consultation(Parcel in) {
        this.isEnabled = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
        this.id = in.readInt();
        this.appointmentId = in.readInt();
        this.description = in.readString();
        this.notes = in.readString();
        this.summary = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        // The status string lands in consultationStatus, not in status, which stays null on the
        // restored instance.
        this.consultationStatus = in.readString();
        // Each nested object is read with its own class's loader so the Parcel can instantiate the
        // matching type.
        this.patientData = in.readParcelable(PatientData.class.getClassLoader());
        this.doctorData = in.readParcelable(DoctorData.class.getClassLoader());
        this.prescription = in.readParcelable(Prescription.class.getClassLoader());
        this.appointmentDetail = in.readParcelable(AppointmentDetail.class.getClassLoader());
        this.companyId = in.readString();
        this.caseDetail = in.readParcelable(CaseDetails.class.getClassLoader());
    }

    /**
     * The Parcelable contract requires this static field, and Android uses it to rebuild instances
     * and arrays of them.
     */
    public static final Parcelable.Creator<Consultation> CREATOR = new Parcelable.Creator<Consultation>() {
        @Override
        public Consultation createFromParcel(Parcel source) {
            return new Consultation(source);
        }

        @Override
        public Consultation[] newArray(int size) {
            return new Consultation[size];
        }
    };

}
