/*
 * Request model for a surgical treatment holding a surgical id, a reason, a date stored as a long
 * and an array of file ids to delete.
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;

public class SurgicalTreatmentInput extends BaseModel {
    private long surgicalId;
    private String reason;
    private long date;
    private String[] deleteFileIds;

    public long getDate() {
        return date;
    }

    public String[] getDeleteFileIds() {
        return deleteFileIds;
    }

    public JsonElement getJson() {
        // The body holds surgicalId, reason and date, while deleteFileIds can be read only through
        // its getter. date is written as the raw long in whatever unit the caller stored, and a
        // date that was never set is written as 0.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("surgicalId", surgicalId);
        jsonObject.addProperty("reason", reason);
        jsonObject.addProperty("date", date);
        return jsonObject;
    }

    public String getReason() {
        return reason;
    }

    public long getSurgicalId() {
        return surgicalId;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDeleteFileIds(String[] deleteFileIds) {
        this.deleteFileIds = deleteFileIds;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSurgicalId(long surgicalId) {
        this.surgicalId = surgicalId;
    }
}
