/*
 * Request model pairing a type string with a numeric type id; getJson writes them under "typeId"
 * and "type".
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;

public class PastDiseaseFilesInput extends BaseModel {

    @Override
    public JsonElement getJson() {
        // A typeId that was never set is written as 0, and a type that was never set is written as
        // JSON null.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("typeId", typeId);
        jsonObject.addProperty("type", type);
        return jsonObject;
    }

    private String type;
    private int typeId;

    public String getType() {
        return type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
