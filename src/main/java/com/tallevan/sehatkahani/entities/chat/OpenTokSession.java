/*
 * Reads the ids and credentials of an OpenTok session from a flat JSON object. The SerializedName
 * keys match the ones loadJson reads by hand.
 */
package com.tallevan.sehatkahani.entities.chat;

import com.tallevan.sehatkahani.entities.base.BaseEntity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import app.util.JsonUtils;

/**
 * Session details of an OpenTok chat or video session.
 */
public class OpenTokSession extends BaseEntity {

    @SerializedName("chatSessionId")
    protected int chatSessionId;

    @SerializedName("consultationId")
    protected int consultationId;

    @SerializedName("sessionId")
    protected String sessionId;

    @SerializedName("token")
    protected String token;

    public int getChatSessionId() {
        return chatSessionId;
    }

    public int getConsultationId() {
        return consultationId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    /**
     * No null check here, so a null json throws a NullPointerException on getAsJsonObject.
     */
    @Override
    public void loadJson(JsonElement json) {
        JsonObject rootJson = json.getAsJsonObject();
        // The two ids are read with -1 as the fallback value passed to JsonUtils, while sessionId
        // and token use the two-argument getters.
        chatSessionId = JsonUtils.getInt(rootJson, "chatSessionId", -1);
        consultationId = JsonUtils.getInt(rootJson, "consultationId", -1);
        sessionId = JsonUtils.getString(rootJson, "sessionId");
        token = JsonUtils.getString(rootJson, "token");
    }

    public void setChatSessionId(int chatSessionId) {
        this.chatSessionId = chatSessionId;
    }

    public void setConsultationId(int consultationId) {
        this.consultationId = consultationId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
