/*
 * Request model for one immunization record made of a vaccination id, a booster id and a booster
 * quantity, all longs; getJson copies them into a JSON object under the same key names.
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;

public class ImmunizationInput extends BaseModel {
    private long vaccinationId;
    private long boosterId;
    private long boosterQuantity;

    public long getBoosterId() {
        return boosterId;
    }

    public long getBoosterQuantity() {
        return boosterQuantity;
    }

    public JsonElement getJson() {
        // All three keys are always present, and any value that was never set is written as 0
        // because the fields are primitives.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("vaccinationId", vaccinationId);
        jsonObject.addProperty("boosterId", boosterId);
        jsonObject.addProperty("boosterQuantity", boosterQuantity);
        return jsonObject;
    }

    public long getVaccinationId() {
        return vaccinationId;
    }

    public void setBoosterId(long boosterId) {
        this.boosterId = boosterId;
    }

    public void setBoosterQuantity(long boosterQuantity) {
        this.boosterQuantity = boosterQuantity;
    }

    public void setVaccinationId(long vaccinationId) {
        this.vaccinationId = vaccinationId;
    }
}
