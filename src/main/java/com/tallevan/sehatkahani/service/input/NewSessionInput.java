/*
 * Request model describing a chat session: the two users, the initiator, the chatSessionFor value,
 * the consultation and the message type; getJson copies all six fields into a flat JSON object.
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;

public class NewSessionInput extends BaseModel {

    @Override
    public JsonElement getJson() {
        // Every key is always present: string fields that were never set become JSON null, and the
        // int fields consultationId and messageTypeId become 0.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("otherUserId", otherUserId);
        jsonObject.addProperty("chatSessionFor", chatSessionFor);
        jsonObject.addProperty("messageTypeId", messageTypeId);
        jsonObject.addProperty("consultationId", consultationId);
        jsonObject.addProperty("initiatorId", initiatorId);
        jsonObject.addProperty("userId", userId);
        return jsonObject;
    }

    /**
     * The fields have setters but no getters, so they can only be read through the JSON that
     * getJson builds.
     */
    private String userId;
    private String otherUserId;
    private String chatSessionFor;
    private int consultationId;
    private String initiatorId;
    private int messageTypeId;

    public void setChatSessionFor(String chatSessionFor) {
        this.chatSessionFor = chatSessionFor;
    }

    public void setConsultationId(int consultationId) {
        this.consultationId = consultationId;
    }

    public void setInitiatorId(String initiatorId) {
        this.initiatorId = initiatorId;
    }

    public void setMessageTypeId(int messageTypeId) {
        this.messageTypeId = messageTypeId;
    }

    public void setOtherUserId(String otherUserId) {
        this.otherUserId = otherUserId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
