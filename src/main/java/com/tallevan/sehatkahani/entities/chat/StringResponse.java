/*
 * Reads a one-string response. It prefers data.message and falls back to data itself as a plain
 * string.
 */
package com.tallevan.sehatkahani.entities.chat;

import com.tallevan.sehatkahani.entities.base.BaseEntity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.util.JsonUtils;
import app.util.StringUtils;

public class StringResponse extends BaseEntity {
    String message;

    public String getMessage() {
        return message;
    }

    @Override
    public void loadJson(JsonElement json) {
        // Every exception during parsing is caught and dropped, so message keeps whatever value it
        // had when parsing fails.
        try {
            if (JsonUtils.isNull(json))
                return;
            JsonObject root = json.getAsJsonObject();
            JsonObject dataObject = JsonUtils.getObject(root, "data");
            message = JsonUtils.getString(dataObject, "message");
            // Reached when data holds no usable message, for example when data is itself a plain
            // string; that string becomes the message.
            if (StringUtils.isBlank(message))
                message = root.get("data").getAsString();
        } catch (Exception e) {
        }

    }
}
