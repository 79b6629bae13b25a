/*
 * Wraps a push token in the JSON body of a token registration request, paired with the fixed
 * gateway value "gcm".
 */
package com.tallevan.sehatkahani.entities;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;

public class RegisterFCMTokenInput extends BaseModel {

    private String fcmToken;

    private final String fcmGateway = "gcm";

    public RegisterFCMTokenInput(String fcmToken) {
        this.fcmToken = fcmToken;

    }

    public JsonElement getJson() {
        JsonObject data = new JsonObject();
        // The token goes under the all-lowercase key "fcmtoken", while the gateway key is
        // camel-case.
        data.addProperty("fcmtoken", fcmToken);
        data.addProperty("fcmGateway", fcmGateway);
        return data;
    }
}
