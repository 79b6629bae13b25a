/*
 * Display item with a title, subtitle and comments plus labels for the latter two, an id and an
 * attachment flag, filled through setters rather than JSON. setText and setLabels fill the text
 * fields, the getters read them back, and the item is parcelled as a flat run of fields; loadJson
 * does nothing.
 */
package com.tallevan.sehatkahani.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallevan.sehatkahani.entities.base.BaseEntity;

import com.google.gson.JsonElement;

public class ChildMedication extends BaseEntity implements Parcelable {

    /**
     * Stays 0 until setId is called; the attachment flag likewise starts false.
     */
    private int id = 0;
    private String title;
    private String subTitle;
    private String comments;
    private String subTitleLabel;
    private String commentsLabel;
    private boolean hasAttachment = false;

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setLabels(String subTitleLabel, String commentsLabel){
        this.subTitleLabel = subTitleLabel;
        this.commentsLabel = commentsLabel;
    }

    /**
     * Assigns title, subtitle and comments positionally in that order; any of them may be null and
     * still parcels.
     */
    public void setText(String title, String s, String c){
        this.title = title;
        subTitle = s;
        comments = c;
    }

    public String getComments() {
        return comments;
    }

    public String getCommentsLabel() {
        return commentsLabel;
    }

    public int getId() {
        return id;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubTitleLabel() {
        return subTitleLabel;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.comments);
        dest.writeString(this.subTitleLabel);
        dest.writeString(this.commentsLabel);
        // The flag is stored as one byte, 1 for true and 0 for false; the Parcel constructor reads
        // any nonzero byte as true.
        dest.writeByte(this.hasAttachment ? (byte) 1 : (byte) 0);
    }

    public ChildMedication() {
    }

    /**
     * Reads id, the three texts, the two labels and the flag in the order writeToParcel writes
     * them; any mismatch would shift every later field.
     */
    protected ChildMedication(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.comments = in.readString();
        this.subTitleLabel = in.readString();
        this.commentsLabel = in.readString();
        this.hasAttachment = in.readByte() != 0;
    }

    public static final Creator<ChildMedication> CREATOR = new Creator<ChildMedication>() {
        @Override
        public ChildMedication createFromParcel(Parcel source) {
            return new ChildMedication(source);
        }

        @Override
        public ChildMedication[] newArray(int size) {
            return new ChildMedication[size];
        }
    };

    @Override
    public void loadJson(JsonElement jsonObject) {

    }
}
