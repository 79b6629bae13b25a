/*
 * Models one past appointment that Gson fills through its @SerializedName fields, with doctor,
 * patient, consultation, prescription and case details nested inside, and carries it between
 * components as a Parcelable. The Parcel constructor and writeToParcel must read and write the
 * fields in the same order. The "status" field is kept as a raw JSON tree and decoded on demand by
 * getStatus. getProfileData and getDescription supply fallbacks for absent data.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import app.util.JsonUtils;

public class PastAppointment implements Parcelable {
    /*** Parcelable.Creator Class ***/
    public static final Creator<PastAppointment> CREATOR = new Creator<PastAppointment>() {
        @Override
        public PastAppointment createFromParcel(Parcel source) {
            return new PastAppointment(source);
        }

        @Override
        public PastAppointment[] newArray(int size) {
            return new PastAppointment[size];
        }
    };
    @SerializedName("id")
    private int id;


    @SerializedName("cancelReason")
    private String cancelReason;

    @SerializedName("appointmentId")
    private Integer appointmentId;
    @SerializedName("description")
    private String description;
    @SerializedName("appointmentStatus")
    private String appointmentStatus;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("patient")
    private PatientData patientData;
    @SerializedName("doctor")
    private DoctorData doctorData;
    @SerializedName("consultation")
    private Consultation consultation;
    @SerializedName("instantConsultation")
    private boolean isInstantConsultation;
    @SerializedName("prescription")
    private Prescription prescription;
    @SerializedName("date")
    private long appointmentDate;
    private CaseDetails caseDetail;
    private boolean isConsultation;

    /**
     * Kept as an untyped JsonElement because getStatus walks its "lookupDetails" array itself.
     */
    @SerializedName("status")
   private JsonElement status;
    public PastAppointment() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a new field must be added at
     * the same position in both methods.
     */
    protected PastAppointment(Parcel in) {
        this.id = in.readInt();
        // writeToParcel stores a null appointmentId as -1, so after a round trip the value comes
        // back as -1 rather than null.
        this.appointmentId = in.readInt();
        this.description = in.readString();
        this.appointmentStatus = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.patientData = in.readParcelable(PatientData.class.getClassLoader());
        this.doctorData = in.readParcelable(DoctorData.class.getClassLoader());
        this.consultation = in.readParcelable(Consultation.class.getClassLoader());
        this.isInstantConsultation = in.readByte() != 0;
        this.prescription = in.readParcelable(Prescription.class.getClassLoader());
        this.appointmentDate = in.readLong();
        this.caseDetail = in.readParcelable(CaseDetails.class.getClassLoader());
        this.cancelReason = in.readString();
        this.isConsultation = in.readByte() != 0;
        String statusJson = in.readString();
        // status travels as JSON text and is reparsed here; a null status was written as a null
        // string and stays null.
        this.status = statusJson != null ? new JsonParser().parse(statusJson) : null;
    }

    public long getAppointmentDate() {
        return appointmentDate;
    }

    public Integer getAppointmentId() {
        return appointmentId;
    }

    public String getAppointmentStatus() {
        return appointmentStatus;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public CaseDetails getCaseDetail() {
        return caseDetail;
    }

    public Consultation getConsultation() {
        return consultation;
    }

    /**
     * A null or empty description is replaced by the localized no_description text, while
     * getDescriptionText returns the raw value.
     */
    public String getDescription() {
        if (TextUtils.isEmpty(description)) {
            return AppUtils.getString(R.string.no_description);
        }
        return description;
    }

    public String getDescriptionText() {
        return description;
    }

    public DoctorData getDoctorData() {
        return doctorData;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public PatientData getPatientData() {
        return patientData;
    }

    public ProfileData getProfileData() {
        // Prefers the doctor, so the patient is ignored whenever both are set; null is returned
        // only when both are null.
        return doctorData == null ? patientData : doctorData;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Requires status to be a JSON object whose "lookupDetails" array holds at least one object
     * with a "value", and returns the first entry's value. For example,
     * {"lookupDetails":[{"value":"Completed"}]} yields "Completed". A null status throws
     * NullPointerException.
     */
    public String getStatus() {
        JsonObject obj = JsonUtils.getElement(status.getAsJsonObject(), "lookupDetails").get(0).getAsJsonObject();

        return obj.get("value").getAsString();
    }

    public boolean isConsultation() {
        return isConsultation;
    }

    public boolean isInstantConsultation() {
        return isInstantConsultation;
    }

    public void setAppointmentStatus(String appointmentStatus) {
        this.appointmentStatus = appointmentStatus;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setConsultation(Consultation consultation) {
        this.consultation = consultation;
    }

    public void setDescription(String decription) {
        this.description = decription;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstantConsultation(boolean instantConsultation) {
        isInstantConsultation = instantConsultation;
    }

    public void setIsConsultation(boolean isConsultation) {
        this.isConsultation = isConsultation;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(JsonElement status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // -1 marks a missing appointmentId because writeInt cannot hold null.
        dest.writeInt(this.appointmentId != null ? this.appointmentId : -1);
        dest.writeString(this.description);
        dest.writeString(this.appointmentStatus);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeParcelable(this.patientData, flags);
        dest.writeParcelable(this.doctorData, flags);
        dest.writeParcelable(this.consultation, flags);
        dest.writeByte((byte) (this.isInstantConsultation ? 1 : 0));
        dest.writeParcelable(this.prescription, flags);
        dest.writeLong(this.appointmentDate);
        dest.writeParcelable(this.caseDetail, flags);
        dest.writeString(this.cancelReason);
        dest.writeByte((byte) (this.isConsultation ? 1 : 0));
        // The JSON tree is flattened to text so the reading side can rebuild it with JsonParser.
        dest.writeString(this.status != null ? this.status.toString() : null);
    }


    @Override
    public int describeContents() {
        return 0;
    }

}
