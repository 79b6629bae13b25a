/*
 * Request model for a chat session with another user, tied to a consultation and an initiator;
 * getJson writes those four fields.
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;

public class SessionInput extends BaseModel {

    @Override
    public JsonElement getJson() {
        // Compared with NewSessionInput, this body has no userId or messageTypeId. consultationId
        // is 0 when it has not been set, and unset strings become JSON null.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("otherUserId", otherUserId);
        jsonObject.addProperty("chatSessionFor", chatSessionFor);
        jsonObject.addProperty("consultationId", consultationId);
        jsonObject.addProperty("initiatorId", initiatorId);
        return jsonObject;
    }

    private String otherUserId;
    private String chatSessionFor;
    private int consultationId;
    private String initiatorId;

    public void setChatSessionFor(String chatSessionFor) {
        this.chatSessionFor = chatSessionFor;
    }

    public void setConsultationId(int consultationId) {
        this.consultationId = consultationId;
    }

    public void setInitiatorId(String initiatorId) {
        this.initiatorId = initiatorId;
    }

    public void setOtherUserId(String otherUserId) {
        this.otherUserId = otherUserId;
    }
}
