/*
 * Holds one chat message, with its sender, recipient and session details, and gets it ready for
 * display. loadJson fills it from a message object with full key names. The two loadJsonForPush
 * overloads fill it from a push payload with short keys, and also take the recipient fields from
 * the profile saved in AppPreferences. getDate turns messageTimestamp into the value that every
 * date formatter uses. The class is Parcelable so it can pass between Android components, and
 * equals and hashCode compare messages by id alone.
 */
package com.tallevan.sehatkahani.entities.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.entities.base.BaseEntity;

import app.util.JsonUtils;
import app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TextChatMessage extends BaseEntity implements Parcelable {

    private int id;
    private String message;
    /**
     * Boxed so it can be null; getDate passes it to new Date(long), so it is treated as epoch
     * milliseconds.
     */
    private Long messageTimestamp;
    private String userId;
    private int status;
    /**
     * isAudioCall checks for the value 6 and isScheduledType checks for -1000, which getNoteObject
     * sets.
     */
    private int messageTypeId;
    private String updatedAt;
    private String createdAt;
    private int chatSessionId;
    private int consultationId;
    private String userFirstName;
    private String userLastName;
    private String userPhoto;
    private String displayName;
    /**
     * No loader reads this; it is set only through setPlaceName, the copy constructor or a parcel.
     */
    private String placeName;
    private String duration;
    private boolean isCallAvailable;

    /**
     * The recipient fields are filled only by the push loaders, from the saved profile, or by
     * copying or unparcelling; loadJson leaves them unchanged.
     */
    private String recipientFirstName;
    private String recipientLastName;
    private String recipientUserId;
    private String recipientDisplayName;
    private String recipienPhoto;
    private String recipientPlaceName;
    /**
     * token, tokboxSessionId and chatSessionFor come only from a push payload or from their
     * setters.
     */
    private String token;
    private String tokboxSessionId;
    private String chatSessionFor;
    private String thumbnail;

    /**
     * Every field starts at its default (null, 0 or false) until a loader or the setters fill it;
     * getNoteObject builds its note copy from this constructor.
     */
    public TextChatMessage() {

    }

    @Override
    public void loadJson(JsonElement jsonNode) {
        JsonObject jsonObject = jsonNode.getAsJsonObject();
        // When the message has no "user" object this is null, and the four sender-name fields keep
        // whatever they held before the call.
        JsonObject userObject = JsonUtils.getObject(jsonObject, "user");

        id = JsonUtils.getInt(jsonObject, "id");
        message = JsonUtils.getString(jsonObject, "message");

        // The full-key payload calls this "messageTime", while both push loaders read "msgTime".
        messageTimestamp = JsonUtils.getLong(jsonObject, "messageTime");
        userId = JsonUtils.getString(jsonObject, "userId");
        status = JsonUtils.getInt(jsonObject, "status");
        messageTypeId = JsonUtils.getInt(jsonObject, "messageTypeId");
        updatedAt = JsonUtils.getString(jsonObject, "updatedAt");
        createdAt = JsonUtils.getString(jsonObject, "createdAt");
        chatSessionId = JsonUtils.getInt(jsonObject, "chatSessionId");
        consultationId = JsonUtils.getInt(jsonObject, "consultationId");
        thumbnail = JsonUtils.getString(jsonObject, "thumbnail");
        duration = JsonUtils.getString(jsonObject, "duration");
        isCallAvailable = JsonUtils.getBoolean(jsonObject, "isCallAvailable");

        if (userObject != null) {
            userFirstName = JsonUtils.getString(userObject, "firstName");
            userLastName = JsonUtils.getString(userObject, "lastName");
            userPhoto = JsonUtils.getString(userObject, "pictureUrl");
            displayName = JsonUtils.getString(userObject, "displayName");

        }

    }

    /***
     * to load chat data in json form as a push notification
     */
    public void loadJsonForPush(String jsonString) {
        // The payload arrives as raw text; every value is read from its nested "data" object,
        // using short keys such as "mId" and "csId".
        JsonObject jsonNode = JsonUtils.parseJsonObject(jsonString);
        JsonObject dataNode = JsonUtils.getObject(jsonNode, "data");
        id = JsonUtils.getInt(dataNode, "mId");
        messageTypeId = JsonUtils.getInt(dataNode, "mTId");
        chatSessionId = JsonUtils.getInt(dataNode, "csId");
        consultationId = JsonUtils.getInt(dataNode, "cId");
        thumbnail = JsonUtils.getString(dataNode, "thumbnail");
        userId = JsonUtils.getString(dataNode, "uId");
        status = JsonUtils.getInt(dataNode, "status");
        token = JsonUtils.getString(dataNode, "token");
        tokboxSessionId = JsonUtils.getString(dataNode, "tsId");
        chatSessionFor = JsonUtils.getString(dataNode, "csFor");
        // If no profile is saved, the recipient fields are not cleared; they keep their earlier
        // values.
        ProfileData profileData = AppPreferences.getProfileData();
        if (profileData != null){
            recipientFirstName = profileData.getFirstName();
            recipientLastName = profileData.getLastName();
            recipienPhoto = profileData.getProfileImage();
            recipientDisplayName = profileData.getDisplayName();
            recipientUserId = profileData.getId();
        }
        // Set to true whatever the payload says, unlike loadJson, which reads it from the JSON.
        isCallAvailable = true;

        message = "";
        message = JsonUtils.getString(dataNode, "msg");
        messageTimestamp = JsonUtils.getLong(dataNode, "msgTime");
        duration = JsonUtils.getString(dataNode, "dur");

        // Here "user" is a real JSON object; the JsonElement overload reads it from a string
        // instead.
        JsonObject userObject = JsonUtils.getObject(dataNode, "user");

        if (userObject != null) {
            userFirstName = JsonUtils.getString(userObject, "fn");
            userLastName = JsonUtils.getString(userObject, "ln");
            displayName = JsonUtils.getString(userObject, "dn");
            userPhoto = JsonUtils.getString(userObject, "pu");
        }
    }

    /**
     * to load chat data in json form as a push notification
     */

    public void loadJsonForPush(JsonElement jsonNode) {
        // A null element returns at once and changes no fields.
        if (JsonUtils.isNull(jsonNode)) {
            return;
        }

        JsonObject dataNode = jsonNode.getAsJsonObject();
        // These ids are read as strings and parsed. A value that is not a decimal integer makes
        // Integer.parseInt throw NumberFormatException, which propagates out of this method and
        // leaves the fields already set in place.
        id = Integer.parseInt(JsonUtils.getString(dataNode, "mId"));
        messageTypeId = Integer.parseInt(JsonUtils.getString(dataNode, "mTId"));
        chatSessionId = Integer.parseInt(JsonUtils.getString(dataNode, "csId"));
        consultationId = Integer.parseInt(JsonUtils.getString(dataNode, "cId"));
        thumbnail = JsonUtils.getString(dataNode, "thumbnail");
        userId = JsonUtils.getString(dataNode, "uId");
        // status is read with getInt, not parsed from a string like the ids above.
        status = JsonUtils.getInt(dataNode, "status");
        token = JsonUtils.getString(dataNode, "token");
        tokboxSessionId = JsonUtils.getString(dataNode, "tsId");
        chatSessionFor = JsonUtils.getString(dataNode, "csFor");
        ProfileData profileData = AppPreferences.getProfileData();
        if (profileData != null){
            recipientFirstName = profileData.getFirstName();
            recipientLastName = profileData.getLastName();
            recipienPhoto = profileData.getProfileImage();
            recipientDisplayName = profileData.getDisplayName();
            recipientUserId = profileData.getId();
        }
        isCallAvailable = true;
        message = "";
        message = JsonUtils.getString(dataNode, "msg");
        messageTimestamp = JsonUtils.getLong(dataNode, "msgTime");
        duration = JsonUtils.getString(dataNode, "dur");

        // the user object arrives as an embedded JSON string
        JsonObject userObject = JsonUtils.parseJsonObject(JsonUtils.getString(dataNode, "user"));

        if (userObject != null) {
            userFirstName = JsonUtils.getString(userObject, "fn");
            userLastName = JsonUtils.getString(userObject, "ln");
            displayName = JsonUtils.getString(userObject, "dn");
            userPhoto = JsonUtils.getString(userObject, "pu");
        }
    }

    /**
     * Copies every field one by one. The String references are shared, since strings are
     * immutable.
     */
    public TextChatMessage(TextChatMessage textChat) {
        this.id = textChat.getId();
        this.message = textChat.getMessage();
        this.messageTimestamp = textChat.getMessageTimestamp();
        this.userId = textChat.getUserId();
        this.status = textChat.getStatus();
        this.messageTypeId = textChat.getMessageTypeId();
        this.updatedAt = textChat.getUpdatedAt();
        this.createdAt = textChat.getCreatedAt();
        this.chatSessionId = textChat.getChatSessionId();
        this.consultationId = textChat.getConsultationId();
        this.thumbnail = textChat.getThumbnail();

        this.userFirstName = textChat.getUserFirstName();
        this.userLastName = textChat.getUserLastName();
        this.userPhoto = textChat.getUserPhoto();
        // This goes through getDisplayName, so a blank display name in the source becomes the
        // "first last" fallback in the copy, stored as a real value.
        this.displayName = textChat.getDisplayName();
        this.placeName = textChat.getPlaceName();
        this.isCallAvailable = textChat.getIsCallAvailable();
        this.duration = textChat.getDuration();
        this.recipientFirstName = textChat.getRecipientFirstName();
        this.recipientLastName = textChat.getRecipientLastName();
        this.recipientUserId = textChat.getRecipientUserId();
        this.recipientDisplayName = textChat.getRecipientDisplayName();
        this.recipienPhoto = textChat.getRecipienPhoto();
        this.recipientPlaceName = textChat.getRecipientPlaceName();
        this.token = textChat.getToken();
        this.tokboxSessionId = textChat.getTokboxSessionId();
        this.chatSessionFor = textChat.getChatSessionFor();
    }

    public int getId() {
        return id;
    }

    /**
     * String.format prints a null part as "null", so a message with no sender names gives "null
     * null".
     */
    public String getUserFullName() {
        return String.format("%s %s", userFirstName, userLastName);
    }

    public String getMessage() {
        return message;
    }

    public Long getMessageTimestamp() {
        return messageTimestamp;
    }

    public String getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }

    public int getMessageTypeId() {
        return messageTypeId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getChatSessionId() {
        return chatSessionId;
    }

    public int getConsultationId() {
        return consultationId;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    /**
     * Falls back to first and last name when the display name is null, empty or blank. For
     * example, displayName " " with firstName "Jane" and lastName "Doe" returns "Jane Doe".
     */
    public String getDisplayName() {
        if (StringUtils.isBlank(displayName)) {
            return getUserFirstName() + " " + getUserLastName();
        }
        return displayName;
    }

    public String getPlaceName() {
        return placeName;
    }

    public boolean getIsCallAvailable() {
        return isCallAvailable;
    }

    public String getDuration() {
        return duration;
    }

    public String getRecipientFirstName() {
        return recipientFirstName;
    }

    public String getRecipientLastName() {
        return recipientLastName;
    }

    public String getRecipientUserId() {
        return recipientUserId;
    }

    public String getRecipientDisplayName() {
        return recipientDisplayName;
    }

    public String getRecipienPhoto() {
        return recipienPhoto;
    }

    public String getRecipientPlaceName() {
        return recipientPlaceName;
    }

    public String getToken() {
        return token;
    }

    public String getTokboxSessionId() {
        return tokboxSessionId;
    }

    public String getChatSessionFor() {
        return chatSessionFor;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * With a null messageTimestamp, the unboxing inside the try throws and is caught, so the
     * method returns null. Callers must check for that.
     */
    public Date getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new Date(messageTimestamp);

        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * The timestamp is passed as its decimal string to DateTimeUtils.formatUtcDate and the result
     * is upper-cased. Any exception, including the NullPointerException from a null timestamp, is
     * printed and turned into an empty string.
     */
    public String getFormattedDate() {
        try {
            return DateTimeUtils.formatUtcDate(messageTimestamp.toString(), "MMM dd, yyyy h:mm a").toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Gives the timestamp a relative label: the R.string.today text plus a time such as "2:05 PM"
     * for today, the R.string.yesterday text plus the time for yesterday, and month, day, year and
     * time for anything older.
     */
    public String getFormattedDateForChat() {
        String date = null;
        // getDate may return null, and Calendar.setTime on null throws, so these formatters give
        // an empty string for a message without a timestamp.
        Date currentDate = getDate();
        if (currentDate == null) {
            return "";
        }
        // Both the today and yesterday checks use the device's default time zone, through
        // DateUtils.isToday and Calendar.getInstance.
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(currentDate);
        Calendar todayCal = Calendar.getInstance();

        //Check if the message came today
        if (DateUtils.isToday(currentCal.getTimeInMillis())) {
            date = AppUtils.getString(R.string.today) + " " + DateFormat.format("h:mm a", currentCal);
        }
        //Check if the message came yesterday
        else if (isYesterday(currentCal.getTimeInMillis())) {
            date = AppUtils.getString(R.string.yesterday) + " " + DateFormat.format("h:mm a", currentCal);
        }
        //Otherwise
        else {
            date = DateFormat.format("MMM dd, yyyy h:mm a", currentCal).toString();
        }
        return date;
    }

    /**
     * Compares the calendar day of the given epoch-millisecond time with the day before the
     * current time, using year, month and day of month, so the time of day has no effect.
     */
    public static boolean isYesterday(long date) {
        Calendar now = Calendar.getInstance();
        Calendar cdate = Calendar.getInstance();
        cdate.setTimeInMillis(date);

        // Calendar.add rolls over month and year borders: on the first day of a month, now moves
        // back to the last day of the month before, and the field comparison below still matches.
        now.add(Calendar.DATE, -1);

        return now.get(Calendar.YEAR) == cdate.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == cdate.get(Calendar.MONTH)
                && now.get(Calendar.DATE) == cdate.get(Calendar.DATE);
    }

    /**
     * A shorter form for a list of conversations: only the time for today, only the yesterday
     * label for yesterday, and the date without a time for anything older.
     */
    public String getFormattedDateForConversation() {
        String date = null;
        Date currentDate = getDate();
        if (currentDate == null) {
            return "";
        }
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(currentDate);
        Calendar todayCal = Calendar.getInstance();

        //Check if the message came today
        if (DateUtils.isToday(currentCal.getTimeInMillis())) {
            date = DateFormat.format("h:mm aa", currentCal).toString();
        }
        //Check if the message came yesterday
        else if (isYesterday(currentCal.getTimeInMillis())) {
            date = AppUtils.getString(R.string.yesterday);
        }
        //Otherwise
        else {
            // Both branches use the same pattern, so older dates show month, day and year whether
            // or not they fall in the current year.
            if (todayCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)) {
                date = DateFormat.format("MMM dd, yyyy", currentCal).toString();
            } else {
                date = DateFormat.format("MMM dd, yyyy", currentCal).toString();
            }
        }
        return date;
    }

    /**
     * True only when messageTypeId is 6.
     */
    public boolean isAudioCall() {
        return getMessageTypeId() == 6;
    }

    /**
     * True for messages built by getNoteObject, which sets the type to -1000, or for any message
     * whose type was set to that value.
     */
    public boolean isScheduledType() {
        return messageTypeId == -1000;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageTimestamp(Long messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessageTypeId(int messageTypeId) {
        this.messageTypeId = messageTypeId;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setChatSessionId(int chatSessionId) {
        this.chatSessionId = chatSessionId;
    }

    public void setConsultationId(int consultationId) {
        this.consultationId = consultationId;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokboxSessionId(String tokboxSessionId) {
        this.tokboxSessionId = tokboxSessionId;
    }

    public void setChatSessionFor(String chatSessionFor) {
        this.chatSessionFor = chatSessionFor;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.message);
        // messageTimestamp is a boxed Long and is written as a value, so a message whose
        // timestamp was never set is parcelled with a null timestamp.
        dest.writeValue(this.messageTimestamp);
        dest.writeString(this.userId);
        dest.writeInt(this.status);
        dest.writeInt(this.messageTypeId);
        dest.writeString(this.updatedAt);
        dest.writeString(this.createdAt);
        dest.writeInt(this.chatSessionId);
        dest.writeInt(this.consultationId);
        dest.writeString(this.userFirstName);
        dest.writeString(this.userLastName);
        dest.writeString(this.userPhoto);
        dest.writeString(this.displayName);
        dest.writeString(this.placeName);
        dest.writeString(this.duration);
        // Parcel in this form has no boolean writer, so the flag is stored as a byte, 1 or 0, and
        // read back as != 0.
        dest.writeByte(this.isCallAvailable ? (byte) 1 : (byte) 0);
        dest.writeString(this.recipientFirstName);
        dest.writeString(this.recipientLastName);
        dest.writeString(this.recipientUserId);
        dest.writeString(this.recipientDisplayName);
        dest.writeString(this.recipienPhoto);
        dest.writeString(this.recipientPlaceName);
        dest.writeString(this.token);
        dest.writeString(this.tokboxSessionId);
        dest.writeString(this.chatSessionFor);
        dest.writeString(this.thumbnail);
    }

    /**
     * Reads each field in exactly the order writeToParcel wrote it; only CREATOR calls this.
     */
    protected TextChatMessage(Parcel in) {
        this.id = in.readInt();
        this.message = in.readString();
        // A timestamp that was null on the sending side is read back as null.
        this.messageTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        this.userId = in.readString();
        this.status = in.readInt();
        this.messageTypeId = in.readInt();
        this.updatedAt = in.readString();
        this.createdAt = in.readString();
        this.chatSessionId = in.readInt();
        this.consultationId = in.readInt();
        this.userFirstName = in.readString();
        this.userLastName = in.readString();
        this.userPhoto = in.readString();
        this.displayName = in.readString();
        this.placeName = in.readString();
        this.duration = in.readString();
        this.isCallAvailable = in.readByte() != 0;
        this.recipientFirstName = in.readString();
        this.recipientLastName = in.readString();
        this.recipientUserId = in.readString();
        this.recipientDisplayName = in.readString();
        this.recipienPhoto = in.readString();
        this.recipientPlaceName = in.readString();
        this.token = in.readString();
        this.tokboxSessionId = in.readString();
        this.chatSessionFor = in.readString();
        this.thumbnail = in.readString();
    }

    /**
     * The Android Parcelable machinery uses this to rebuild messages, and arrays of them, from a
     * parcel.
     */
    public static final Parcelable.Creator<TextChatMessage> CREATOR = new Parcelable.Creator<TextChatMessage>() {
        @Override
        public TextChatMessage createFromParcel(Parcel source) {
            return new TextChatMessage(source);
        }

        @Override
        public TextChatMessage[] newArray(int size) {
            return new TextChatMessage[size];
        }
    };

    /**
     * Makes a smaller copy with only id, message, createdAt, userId, timestamp and consultationId.
     * Its type is set to -1000 so that isScheduledType returns true on it. All other fields stay
     * at their defaults; for example, its getDisplayName gives "null null".
     */
    public TextChatMessage getNoteObject() {
        TextChatMessage chatMessage = new TextChatMessage();
        chatMessage.setId(getId());
        chatMessage.setMessage(getMessage());
        chatMessage.setCreatedAt(getCreatedAt());
        chatMessage.setUserId(getUserId());
        chatMessage.setMessageTimestamp(getMessageTimestamp());
        chatMessage.setMessageTypeId(-1000);
        chatMessage.setConsultationId(getConsultationId());
        return chatMessage;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TextChatMessage) {
            return ((TextChatMessage) obj).getId() == getId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getId();
    }
}
