/*
 * Holds the fields of one push notification and fills them from either a flat string map or a JSON
 * response whose fields sit under a "data" object. Both loaders read the same short keys declared
 * as constants, keep the full source JSON in payLoad, and overwrite only the fields they read. The
 * getters then expose the result. The map loader parses numeric fields from strings, while the
 * JSON loader reads them directly as ints.
 */
package com.tallevan.sehatkahani.entities;

import com.tallevan.sehatkahani.entities.base.BaseEntity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.util.JsonUtils;

import java.util.Map;

public class NotificationEntity extends BaseEntity {
    /**
     * These short keys are shared by both loaders, so renaming one changes what both read; KEY_ID
     * maps to "threadId", not to a generic id.
     */
    private static final String KEY_CONSULTATION_ID = "cId";
    private static final String KEY_CHAT_SESSION_ID = "csId";
    private static final String KEY_TOKBOX_SESSION_ID = "tsId";
    private static final String KEY_MESSAGE_TYPE_ID = "mTId";
    private static final String KEY_CHAT_SESSION_FOR = "csFor";
    private static final String KEY_USER_ID = "uId";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_MESSAGE_ID = "mId";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";
    private static final String KEY_THUMBNAIL = "thumbnail";
    private static final String KEY_ID = "threadId";

    private int consultationId;
    private int chatSessionId;
    private int messageTypeId;
    private String chatSessionFor;
    private String payLoad;
    private String title;
    private String otherUserId;
    private String tokboxToken;
    private String tokboxSessionID;
    private int messageId;
    private String message;
    private String type;
    private String status;
    private String threadId;
    private String timeStamp;
    private String thumbnail;
    private boolean muteNotifications;


    public String getChatSessionFor() {
        return chatSessionFor;
    }

    public int getChatSessionId() {
        return chatSessionId;
    }

    public int getConsultationId() {
        return consultationId;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getMessageTypeId() {
        return messageTypeId;
    }

    public String getNotificationType() {
        return type;
    }

    public String getOtherUserId() {
        return otherUserId;
    }

    public String getPayload() {
        return payLoad;
    }

    public String getStatus() {
        return status;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }

    public String getTokboxSessionID() {
        return tokboxSessionID;
    }

    public String getTokboxToken() {
        return tokboxToken;
    }

    public boolean isMuteNotifications() {
        return muteNotifications;
    }

    /**
     * Gson first serializes the map into a JSON object so the JsonUtils helpers can read it. Every
     * value is a string, so numeric fields go through Integer.parseInt, which throws
     * NumberFormatException on non-numeric text.
     */
    public void loadJson(Map<String, String> data) {


        JsonObject jsonObject = JsonUtils.parseJsonObject(new Gson().toJson(data));


        payLoad = jsonObject.toString();
        setMessage(JsonUtils.getString(jsonObject, KEY_BODY));
        type = JsonUtils.getString(jsonObject, KEY_TYPE);
        title = JsonUtils.getString(jsonObject, KEY_TITLE);
        // Numeric fields are assigned only when their key is present, so a missing key leaves the
        // previous value, which is 0 on a fresh object.
        if (jsonObject.has(KEY_CONSULTATION_ID)){
            consultationId = Integer.parseInt(JsonUtils.getString(jsonObject, KEY_CONSULTATION_ID));

        }
        // Checked after "cId", so when both keys are sent the long-form key wins; for example, cId
        // "5" and consultationId "7" leave 7.
        if (jsonObject.has("consultationId")){
            consultationId = Integer.parseInt(JsonUtils.getString(jsonObject, "consultationId"));
        }
        if (jsonObject.has(KEY_CHAT_SESSION_ID)){
            chatSessionId = Integer.parseInt(JsonUtils.getString(jsonObject, KEY_CHAT_SESSION_ID));
        }
        if (jsonObject.has(KEY_MESSAGE_TYPE_ID)){
            messageTypeId = Integer.parseInt(JsonUtils.getString(jsonObject, KEY_MESSAGE_TYPE_ID));
        }

        chatSessionFor = JsonUtils.getString(jsonObject, KEY_CHAT_SESSION_FOR);
        otherUserId = JsonUtils.getString(jsonObject, KEY_USER_ID);
        tokboxToken = JsonUtils.getString(jsonObject, KEY_TOKEN);
        tokboxSessionID = JsonUtils.getString(jsonObject, KEY_TOKBOX_SESSION_ID);
        // Unlike the guarded ints above, messageId is always assigned; a missing "mId" falls back
        // to "0" before parsing.
        messageId = Integer.parseInt(JsonUtils.getString(jsonObject, KEY_MESSAGE_ID, "0"));
        status = JsonUtils.getString(jsonObject, "status");
        // Thumbnail is taken straight from the original map rather than from the JSON copy.
        thumbnail = data.get(KEY_THUMBNAIL);
        // Only the exact lowercase string "true" sets the flag; "TRUE" or "1" leave it false.
        muteNotifications =   JsonUtils.getString(jsonObject, "muteNotifications").equals(Boolean.TRUE.toString());
        threadId = JsonUtils.getString(jsonObject, KEY_ID);

    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    /**
     * Expects the notification fields nested in a "data" object. Numbers are read with
     * JsonUtils.getInt instead of being parsed from strings, and there is no "consultationId"
     * fallback key here.
     */
    @Override
    public void loadJson(JsonElement response) {
        JsonObject jsonObject = response.getAsJsonObject();
        // payLoad captures the whole response before the "data" check, so it is updated even when
        // the method returns early.
        payLoad = jsonObject.toString();
        JsonObject data = null;
        if (jsonObject.has("data")) {
            data = JsonUtils.getObject(jsonObject, "data");
        }

        // Without a "data" object, every field other than payLoad keeps its previous value.
        if (data == null) {
            return;
        }

        setMessage(JsonUtils.getString(data, KEY_BODY));
        type = JsonUtils.getString(data, KEY_TYPE);
        title = JsonUtils.getString(data, KEY_TITLE);

        if (data.has(KEY_CONSULTATION_ID)){
            consultationId = JsonUtils.getInt(data, KEY_CONSULTATION_ID);
        }
        if (data.has(KEY_CHAT_SESSION_ID)){
            chatSessionId = JsonUtils.getInt(data, KEY_CHAT_SESSION_ID);
        }
        if (data.has(KEY_MESSAGE_TYPE_ID)){
            messageTypeId = JsonUtils.getInt(data, KEY_MESSAGE_TYPE_ID);
        }
        chatSessionFor = JsonUtils.getString(data, KEY_CHAT_SESSION_FOR);
        otherUserId = JsonUtils.getString(data, KEY_USER_ID);
        tokboxToken = JsonUtils.getString(data, KEY_TOKEN);
        tokboxSessionID = JsonUtils.getString(data, KEY_TOKBOX_SESSION_ID);
        // messageId is read unconditionally here, unlike the three guarded ids above.
        messageId = JsonUtils.getInt(data, KEY_MESSAGE_ID);
        status = JsonUtils.getString(data, "status");
        thumbnail = JsonUtils.getString(data, KEY_THUMBNAIL);
        muteNotifications =   JsonUtils.getString(data, "muteNotifications").equals(Boolean.TRUE.toString());
        threadId = JsonUtils.getString(data, KEY_ID);

    }


}
