/*
 * Request model for a past disease record holding a disease id, a treatment flag and an array of
 * file ids to delete.
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;

public class PastDiseaseInput extends BaseModel {

    private long diseaseId;
    private boolean treatment;
    private String[] deleteFileIds;

    public String[] getDeleteFileIds() {
        return deleteFileIds;
    }

    public long getDiseaseId() {
        return diseaseId;
    }

    public JsonElement getJson() {
        // The body holds only diseaseId and treatment; deleteFileIds can be read only through its
        // getter. treatment is a primitive boolean, so it is false unless it is set.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("diseaseId", diseaseId);
        jsonObject.addProperty("treatment", treatment);
        return jsonObject;
    }

    public boolean isTreatment() {
        return treatment;
    }

    public void setDeleteFileIds(String[] deleteFileIds) {
        this.deleteFileIds = deleteFileIds;
    }

    public void setDiseaseId(long diseaseId) {
        this.diseaseId = diseaseId;
    }

    public void setTreatment(boolean treatment) {
        this.treatment = treatment;
    }
}
