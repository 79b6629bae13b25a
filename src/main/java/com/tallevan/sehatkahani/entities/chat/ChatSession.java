/*
 * Chat session record that Android passes between components as a Parcelable. The Parcel
 * constructor and writeToParcel handle the same seven values in the same order. loadJson reads
 * nothing, so this class only gets values from a Parcel.
 */
package com.tallevan.sehatkahani.entities.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallevan.sehatkahani.entities.base.BaseEntity;

import com.google.gson.JsonElement;

public class ChatSession extends BaseEntity implements Parcelable {

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ChatSession> CREATOR = new Creator<ChatSession>() {
        @Override
        public ChatSession createFromParcel(Parcel in) {
            return new ChatSession(in);
        }

        @Override
        public ChatSession[] newArray(int size) {
            return new ChatSession[size];
        }
    };
    private int id;
    private String userId;
    private int consultationId;
    private String startTime;
    private String endTime;
    private String externalSessionId;
    private int status;

    /**
     * Read order must match writeToParcel exactly; reordering or adding a field on only one side
     * shifts every later value.
     */
    protected ChatSession(Parcel in) {
        id = in.readInt();
        userId = in.readString();
        consultationId = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        externalSessionId = in.readString();
        status = in.readInt();
    }

    @Override
    public void loadJson(JsonElement json) {

    }

    public int getId() {
        return id;
    }

    public String getSessionId() {
        return externalSessionId;
    }

    /**
     * Writes int, string, int, string, string, string, int, the sequence the Parcel constructor
     * reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(userId);
        dest.writeInt(consultationId);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(externalSessionId);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
