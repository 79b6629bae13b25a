/*
 * Call message combined with the OpenTok session it belongs to. The session id, token, chat
 * session id and consultation id come from OpenTokSession; this class adds the message text, type,
 * status, timestamps, duration, place and the other user's name and photo. loadJson fills it from
 * a response whose data object nests session, message and otherUser objects. The Parcelable
 * methods carry all eighteen fields, inherited ones included, between Android components. The date
 * helpers turn the UTC message timestamp into display labels. Two instances are equal when their
 * message ids match.
 */
package com.tallevan.sehatkahani.entities.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.sehatkahani.corp.app.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.util.JsonUtils;
import app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class InitCallEntity extends OpenTokSession implements Parcelable {

    private int id;
    private String message;
    /**
     * Expected in the UTC pattern getDate parses, with milliseconds and a literal Z; getDate and
     * both formatted-date methods depend on it.
     */
    private String messageTimestamp;
    private String userId;
    private int status;
    private int messageTypeId;
    private String updatedAt;
    private String createdAt;
    private String userFirstName;
    private String userLastName;
    private String userPhoto;
    private String displayName;
    /**
     * loadJson never sets this; only setPlaceName, the copy constructor and the Parcel constructor
     * give it a value.
     */
    private String placeName;
    private String duration;

    public InitCallEntity() {
    }

    /**
     * Copies only the fourteen fields declared here; sessionId, token, chatSessionId and
     * consultationId keep their defaults of null and 0.
     */
    public InitCallEntity(InitCallEntity entity) {
        id = entity.getId();
        message = entity.getMessage();
        messageTimestamp = entity.getMessageTimestamp();
        userId = entity.getUserId();
        status = entity.getStatus();
        messageTypeId = entity.getMessageTypeId();
        updatedAt = entity.getUpdatedAt();
        createdAt = entity.getCreatedAt();
        userFirstName = entity.getUserFirstName();
        userLastName = entity.getUserLastName();
        userPhoto = entity.getUserPhoto();
        displayName = entity.getDisplayName();
        placeName = entity.getPlaceName();
        duration = entity.getDuration();
    }

    /**
     * Reads the eighteen values in the order writeToParcel writes them, with the inherited
     * chatSessionId and consultationId after createdAt and sessionId and token last.
     */
    protected InitCallEntity(Parcel in) {
        id = in.readInt();
        message = in.readString();
        messageTimestamp = in.readString();
        userId = in.readString();
        status = in.readInt();
        messageTypeId = in.readInt();
        updatedAt = in.readString();
        createdAt = in.readString();
        chatSessionId = in.readInt();
        consultationId = in.readInt();
        userFirstName = in.readString();
        userLastName = in.readString();
        userPhoto = in.readString();
        displayName = in.readString();
        placeName = in.readString();
        duration = in.readString();
        sessionId = in.readString();
        token = in.readString();
    }

    /**
     * Compares message ids only, so two entries with the same id are equal even if text or status
     * differ; null or another type gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof InitCallEntity)
            return ((InitCallEntity) obj).getId() == getId();
        return false;
    }

    /**
     * Returns the protected field inherited from OpenTokSession, the same value the parent getter
     * gives.
     */
    @Override
    public int getChatSessionId() {
        return chatSessionId;
    }

    @Override
    public int getConsultationId() {
        return consultationId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Builds a new formatter on each call and parses in UTC. A null or malformed timestamp throws
     * inside parse, and the catch turns that into null.
     */
    public Date getDate() {
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sfd.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return sfd.parse(messageTimestamp);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Falls back to the first name when displayName is null, empty or blank, so the result can
     * still be null if both are missing.
     */
    public String getDisplayName() {
        if (StringUtils.isBlank(displayName))
            return getUserFirstName();
        return displayName;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Upper-casing turns the month abbreviation and AM/PM marker into capitals. Any failure in
     * DateTimeUtils is logged and yields an empty string.
     */
    public String getFormattedDate() {
        try {
            return DateTimeUtils.formatUtcDate(messageTimestamp, "MMM dd, yyyy h:mm a").toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Compares the full calendar date (year and day of year) for the today and "yesterday"
     * branches. If getDate returns null, an empty string is returned.
     */
    public String getFormattedDateForConversation() {
        Date date = getDate();
        if (date == null)
            return "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar nowCalendar = Calendar.getInstance();
        Calendar yesterdayCalendar = Calendar.getInstance();
        // Subtracting one day from now also crosses year boundaries: on the first of January the
        // yesterday calendar moves to the previous year's last day, so the year check on the next
        // branch still matches.
        yesterdayCalendar.add(Calendar.DAY_OF_YEAR, -1);
        if (nowCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && nowCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR))
            return DateFormat.format("h:mm aa", calendar).toString();
        if (yesterdayCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && yesterdayCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR))
            return AppUtils.getString(R.string.yesterday);
        // Any earlier date in the current year that is not yesterday, even months back, shows only
        // its weekday name in the default locale. Older dates fall through to yy/MM/dd.
        if (nowCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
            return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        return DateFormat.format("yy/MM/dd", calendar).toString();
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageTimestamp() {
        return messageTimestamp;
    }

    public int getMessageTypeId() {
        return messageTypeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String getToken() {
        return super.getToken();
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    /**
     * String.format prints a missing part as the word null, so a null last name gives the first
     * name followed by null.
     */
    public String getUserFullName() {
        return String.format("%s %s", userFirstName, userLastName);
    }

    public String getUserId() {
        return userId;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public boolean isAudioCall() {
        return getMessageTypeId() == 6;
    }

    public boolean isScheduledType() {
        return messageTypeId == -1000;
    }

    /**
     * Fills fields in stages and stops early when json, data, session or message is missing. When
     * only the session is present, sessionId, token and chatSessionId are set and the message
     * fields stay unchanged.
     */
    @Override
    public void loadJson(JsonElement json) {
        if (JsonUtils.isNull(json))
            return;
        JsonObject dataObj = JsonUtils.getObject(json.getAsJsonObject(), "data");
        if (dataObj == null)
            return;
        JsonObject sessionObj = JsonUtils.getObject(dataObj, "session");
        if (sessionObj == null)
            return;
        sessionId = JsonUtils.getString(sessionObj, "sessionId");
        token = JsonUtils.getString(sessionObj, "token");
        // Unlike OpenTokSession.loadJson, no -1 fallback is passed here, and consultationId is
        // read from the message object, not from session.
        chatSessionId = JsonUtils.getInt(sessionObj, "chatSessionId");
        JsonObject messageJson = JsonUtils.getObject(dataObj, "message");
        if (messageJson == null)
            return;
        JsonObject userObj = JsonUtils.getObject(dataObj, "otherUser");

        id = JsonUtils.getInt(messageJson, "id");
        message = JsonUtils.getString(messageJson, "message");
        messageTimestamp = JsonUtils.getString(messageJson, "messageTime");
        // The user id is taken from otherUser, not from the message.
        userId = JsonUtils.getString(userObj, "id");
        status = JsonUtils.getInt(messageJson, "status");
        messageTypeId = JsonUtils.getInt(messageJson, "messageTypeId");
        updatedAt = JsonUtils.getString(messageJson, "updatedAt");
        createdAt = JsonUtils.getString(messageJson, "createdAt");
        consultationId = JsonUtils.getInt(messageJson, "consultationId");
        duration = JsonUtils.getString(messageJson, "duration");

        // Name, photo and display name are read only when otherUser exists; otherwise they keep
        // their earlier values.
        if (userObj != null) {
            userFirstName = JsonUtils.getString(userObj, "firstName");
            userLastName = JsonUtils.getString(userObj, "lastName");
            userPhoto = JsonUtils.getString(userObj, "photo");
            displayName = JsonUtils.getString(userObj, "displayName");
        }
    }

    /**
     * Setters for the inherited session fields just delegate to OpenTokSession.
     */
    @Override
    public void setChatSessionId(int chatSessionId) {
        super.setChatSessionId(chatSessionId);
    }

    @Override
    public void setConsultationId(int consultationId) {
        super.setConsultationId(consultationId);
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageTimestamp(String messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
    }

    public void setMessageTypeId(int messageTypeId) {
        this.messageTypeId = messageTypeId;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    @Override
    public void setSessionId(String sessionId) {
        super.setSessionId(sessionId);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void setToken(String token) {
        super.setToken(token);
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }


    /**
     * Order must stay in step with the Parcel constructor: the fourteen own fields, with
     * chatSessionId and consultationId after createdAt, and sessionId and token written last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(message);
        dest.writeString(messageTimestamp);
        dest.writeString(userId);
        dest.writeInt(status);
        dest.writeInt(messageTypeId);
        dest.writeString(updatedAt);
        dest.writeString(createdAt);
        dest.writeInt(chatSessionId);
        dest.writeInt(consultationId);
        dest.writeString(userFirstName);
        dest.writeString(userLastName);
        dest.writeString(userPhoto);
        dest.writeString(displayName);
        dest.writeString(placeName);
        dest.writeString(duration);
        dest.writeString(sessionId);
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances and arrays through the Parcel constructor.
     */
    public static final Creator<InitCallEntity> CREATOR = new Creator<InitCallEntity>() {
        @Override
        public InitCallEntity createFromParcel(Parcel in) {
            return new InitCallEntity(in);
        }

        @Override
        public InitCallEntity[] newArray(int size) {
            return new InitCallEntity[size];
        }
    };
}
