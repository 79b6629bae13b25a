/*
 * Surgical history entry that Gson fills from JSON and that Android can pass as a Parcelable on
 * top of PatientPastHistory. Its parcel form holds the superclass data followed by nine strings.
 * surgery, medicalFiles and fileKey are not written, so they come back null after unparcelling.
 * Files, thumbnail, signed link and type can be replaced through setters after loading.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SurgicalTreatment extends PatientPastHistory implements Parcelable {
    public static final Creator<SurgicalTreatment> CREATOR = new Creator<SurgicalTreatment>() {
        @Override
        public SurgicalTreatment createFromParcel(Parcel in) {
            return new SurgicalTreatment(in);
        }

        @Override
        public SurgicalTreatment[] newArray(int size) {
            return new SurgicalTreatment[size];
        }
    };
    @SerializedName("typeId")
    private String typeId;
    @SerializedName("type")
    private String type;
    @SerializedName("thumbnail")
    private String thumbnail;
    /**
     * surgicalId and patientId have no getters here; they are carried only through JSON and the
     * parcel.
     */
    @SerializedName("surgicalId")
    private String surgicalId;
    @SerializedName("patientId")
    private String patientId;
    @SerializedName("reason")
    private String reason;
    @SerializedName("date")
    private String date;
    /**
     * The count is held as a string, not a number.
     */
    @SerializedName("fileCount")
    private String fileCount;
    /**
     * This field is mapped from the JSON key signedUrl; the annotation, not the field name,
     * decides the key.
     */
    @SerializedName("signedUrl")
    private String signedURL;
    @SerializedName("fileKey")
    private String fileKey;
    @SerializedName("surgery")
    private Surgery surgery;
    @SerializedName("medicalFiles")
    private ArrayList<MedicalFiles> medicalFiles;

    protected SurgicalTreatment(Parcel in) {
        // The superclass reads its fields first, so this call must stay ahead of the reads below,
        // matching super.writeToParcel at the start of writeToParcel.
        super(in);
        typeId = in.readString();
        type = in.readString();
        thumbnail = in.readString();
        surgicalId = in.readString();
        patientId = in.readString();
        reason = in.readString();
        date = in.readString();
        fileCount = in.readString();
        signedURL = in.readString();
    }

    public String getDate() {
        return date;
    }

    public String getFileCount() {
        return fileCount;
    }

    public String getFileKey() {
        return fileKey;
    }

    public ArrayList<MedicalFiles> getMedicalFiles() {
        return medicalFiles;
    }

    public String getReason() {
        return reason;
    }

    public String getSignedURL() {
        return signedURL;
    }

    public Surgery getSurgery() {
        return surgery;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setMedicalFiles(ArrayList<MedicalFiles> medicalFiles) {
        this.medicalFiles = medicalFiles;
    }

    public void setSignedURL(String signedURL) {
        this.signedURL = signedURL;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings follow the superclass data in the order the parcel constructor reads them:
        // typeId, type, thumbnail, surgicalId, patientId, reason, date, fileCount, signedURL.
        super.writeToParcel(dest, flags);
        dest.writeString(typeId);
        dest.writeString(type);
        dest.writeString(thumbnail);
        dest.writeString(surgicalId);
        dest.writeString(patientId);
        dest.writeString(reason);
        dest.writeString(date);
        dest.writeString(fileCount);
        dest.writeString(signedURL);
    }
}
