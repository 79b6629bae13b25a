/*
 * Request body with no fields; getJson always returns {"user":{"hasAcceptedDontShowNote":1}}, a
 * nested user object that sets hasAcceptedDontShowNote to 1.
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;

public class DontShowNoteInput extends BaseModel {

    @Override
    public JsonElement getJson() {
        JsonObject jsonObject = new JsonObject();
        JsonObject user = new JsonObject();
        user.addProperty("hasAcceptedDontShowNote", 1);
        jsonObject.add("user", user);
        return jsonObject;
    }

}
