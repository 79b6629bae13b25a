package com.tallevan.sehatkahani.entities;

import e.d.b.JsonElement;
import e.d.b.JsonObject;
import app.network.model.BaseModel;

/**
 * Request body that registers the device push token.
 */
public class RegisterFCMTokenInput extends BaseModel {

    private String fcmToken;

    /**
     * The gateway name is fixed and sent with every registration.
     */
    private final String fcmGateway = "gcm";

    public RegisterFCMTokenInput(String fcmToken) {
        this.fcmToken = fcmToken;

    }

    public JsonElement getJson() {
        JsonObject data = new JsonObject();
        data.addProperty("fcmtoken", fcmToken);
        data.addProperty("fcmGateway", fcmGateway);
        return data;
    }
}
