/*
 * Request model that links a disease id to a relation id; getJson writes the two ids as a two-key
 * JSON object.
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;

public class FamilyHistoryInput extends BaseModel {
    private long diseaseId;
    private long relationId;

    public long getDiseaseId() {
        return diseaseId;
    }

    public JsonElement getJson() {
        // Both ids are primitive longs, so an id that was never set serializes as 0. For example,
        // calling only setDiseaseId(5) gives {"diseaseId":5,"relationId":0}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("diseaseId", diseaseId);
        jsonObject.addProperty("relationId", relationId);
        return jsonObject;
    }

    public long getRelationId() {
        return relationId;
    }

    public void setDiseaseId(long diseaseId) {
        this.diseaseId = diseaseId;
    }

    public void setRelationId(long relationId) {
        this.relationId = relationId;
    }
}
