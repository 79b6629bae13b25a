/*
 * Request model holding an action string and a schedule id; getJson puts only the action into the
 * request body.
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;

public class ChatScheduleStatusInput extends BaseModel {

    @Override
    public JsonElement getJson() {
        // The body has a single "action" key, and a null action is written as JSON null.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", action);
        return jsonObject;
    }

    String action;
    int scheduleId;

    public String getAction() {
        return action;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }
}
