/*
 * Pairs an optional record id with a diagnosis id and can be passed between Android components as
 * a Parcelable. @SerializedName maps diagnosesId to the key "diagnosisId" for Gson's reflective
 * serialization, while getJson returns an empty object. The parcel layout is a flag byte, then the
 * id only when the flag is 1, then the diagnosis id; the Parcel constructor reads the fields back
 * in that order.
 */
package com.tallevan.sehatkahani.service.input;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import app.network.model.BaseModel;

public class DiagnosisInput extends BaseModel implements Parcelable {

    /**
     * Boxed so it can be null; writeToParcel encodes a null id with a 0x00 flag byte instead of an
     * int.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("diagnosisId")
    private int diagnosesId;

    public DiagnosisInput(Integer id, int diagnosesId) {
        this.id = id;
        this.diagnosesId = diagnosesId;
    }

    @Override
    public JsonElement getJson() {
        JsonObject jsonObject = new JsonObject();
        return jsonObject;
    }

    public void setDiagnosesId(int diagnosesId) {
        this.diagnosesId = diagnosesId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A leading flag byte tells whether the nullable id follows
        if (id == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(this.id);
        }
        dest.writeInt(this.diagnosesId);
    }

    protected DiagnosisInput(Parcel in) {
        // Reads must mirror writeToParcel exactly: flag byte, optional int, then diagnosesId. For
        // example, id=null with diagnosesId=7 is written as 0x00 followed by 7 and read back as
        // null and 7.
        if (in.readByte() == 0x00) {
            id = null;
        } else {
            id = in.readInt();
        }
        this.diagnosesId = in.readInt();
    }

    /**
     * Required by the Parcelable contract; Android uses CREATOR to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<DiagnosisInput> CREATOR = new Creator<DiagnosisInput>() {
        @Override
        public DiagnosisInput createFromParcel(Parcel source) {
            return new DiagnosisInput(source);
        }

        @Override
        public DiagnosisInput[] newArray(int size) {
            return new DiagnosisInput[size];
        }
    };
}
