/*
 * Request model for one allergy entry: an allergy id, a reaction id and free-text treatment, which
 * getJson serializes into a JSON object with matching keys.
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;

public class AllergyInput extends BaseModel {
    private long allergyId;
    private String treatment;
    private long allergyReactionId;

    public long getAllergyId() {
        return allergyId;
    }

    public long getAllergyReactionId() {
        return allergyReactionId;
    }

    public JsonElement getJson() {
        // The ids are primitive longs, so an id that was never set is written as 0, not omitted. A
        // null treatment is written as JSON null.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("allergyId", allergyId);
        jsonObject.addProperty("treatment", treatment);
        jsonObject.addProperty("allergyReactionId", allergyReactionId);
        return jsonObject;
    }

    public String getTreatment() {
        return treatment;
    }

    public void setAllergyId(long allergyId) {
        this.allergyId = allergyId;
    }

    public void setAllergyReactionId(long allergyReactionId) {
        this.allergyReactionId = allergyReactionId;
    }

    public void setTreatment(String treatment) {
        this.treatment = treatment;
    }
}
