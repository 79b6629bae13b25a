/*
 * Holds a device identifier and an online flag as a request model built on BaseModel; the
 * constructor sets all three fields, including a fixed client id.
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonObject;
import app.network.model.BaseModel;

public class UserOnlineOfflineStatusInput extends BaseModel {

    private String deviceId;
    private boolean online;
    private String clientId;

    public UserOnlineOfflineStatusInput(String deviceId, boolean online) {
        this.deviceId = deviceId;
        this.online = online;
        this.clientId = "YOUR_CLIENT_ID";
    }

    @Override
    public JsonObject getJson() {
        return null;
    }
}
