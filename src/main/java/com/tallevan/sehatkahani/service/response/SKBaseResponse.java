/*
 * Response holder that parses JSON by hand. loadJson takes status and message from the "meta"
 * object and keeps "data" only when it is a JSON object, so subclasses can read it through
 * getDataObject.
 */
package com.tallevan.sehatkahani.service.response;

import app.network.base.BaseListHolder;
import app.util.JsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SKBaseResponse extends BaseListHolder {
    JsonObject data;
    String message;
    String status;

    @Override
    public void loadJson(JsonElement root) {
        JsonObject mainJO = root.getAsJsonObject();

        JsonObject meta = mainJO.getAsJsonObject("meta");
        status = JsonUtils.getString(meta, "status");
        message = JsonUtils.getString(meta, "message");

        // If "data" is absent, null, an array or a primitive, the field is left untouched, so a
        // fresh instance returns null from getDataObject.
        if (mainJO.get("data") != null && mainJO.get("data").isJsonObject()) {
            data = mainJO.getAsJsonObject("data");
        }
    }

    public JsonObject getDataObject() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
