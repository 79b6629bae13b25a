/*
 * Request model for one chat message: text, message type, consultation, user id, chat session id,
 * an optional duration and an optional file. getJson builds the JSON body, adding duration only
 * when it is non-empty and leaving the file out; the file can be read only through getFiles.
 */
package com.tallevan.sehatkahani.service.input;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;

import java.io.File;

public class SendChatMessageInput extends BaseModel {

    @Override
    public JsonElement getJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message", message);
        jsonObject.addProperty("messageTypeId", messageTypeId);
        jsonObject.addProperty("consultationId", consultationId);
        jsonObject.addProperty("userId", userId);
        jsonObject.addProperty("chatSessionId", chatSessionId);
        // Duration is optional, so null or "" leaves the key out. All other keys are written even
        // when unset, with unset ints as 0 and unset strings as JSON null.
        if (!TextUtils.isEmpty(duration)) {
            jsonObject.addProperty("duration", duration);
        }
        return jsonObject;
    }

    private String duration;
    /**
     * transient keeps the File out of both Gson's reflective serialization and Java serialization.
     */
    private transient File files;
    private String message;
    private int messageTypeId;
    private int consultationId;
    private String userId;
    private int chatSessionId;

    public int getConsultationId() {
        return consultationId;
    }

    public String getDuration() {
        return duration;
    }

    public File getFiles() {
        return files;
    }

    public String getMessage() {
        return message;
    }

    /**
     * This getter and setMessageType use the name messageType but read and write messageTypeId,
     * which is the key getJson writes.
     */
    public int getMessageType() {
        return messageTypeId;
    }

    public void setChatSessionId(int chatSessionId) {
        this.chatSessionId = chatSessionId;
    }

    public void setConsultationId(int consultationId) {
        this.consultationId = consultationId;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFiles(File files) {
        this.files = files;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(int messageType) {
        this.messageTypeId = messageType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
