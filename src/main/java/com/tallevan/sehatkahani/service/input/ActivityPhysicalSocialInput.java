/*
 * Request model that holds an activity's type, name and frequency as strings; getJson copies them
 * into a flat JSON object under the same three keys.
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;

public class ActivityPhysicalSocialInput extends BaseModel {
    private String type;
    private String name;
    private String frequency;

    public String getType() {
        return type;
    }

    @Override
    public JsonElement getJson() {
        // Every key is always written, because Gson's addProperty turns a null string into JSON
        // null rather than leaving the key out.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("name", name);
        jsonObject.addProperty("frequency", frequency);
        return jsonObject;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }
}
