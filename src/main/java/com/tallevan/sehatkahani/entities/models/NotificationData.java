/*
 * Gson-mapped notification with a type, title, body, creation time and mute flag. The creation
 * time is formatted for display on request.
 */
package com.tallevan.sehatkahani.entities.models;

import com.tallevan.sehatkahani.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationData
{
    private String type;
    private String title;
    private String body;
    private long createdAt;
    private boolean muteNotifications;

    public String getBody()
    {
        return body;
    }

    /**
     * Treats createdAt as milliseconds since the epoch and builds a new formatter on every call,
     * using the short pattern from DateTimeUtils with the default locale and time zone. A missing
     * createdAt of 0 formats as the epoch instant.
     */
    public String getCreatedAtFormatted()
    {
        SimpleDateFormat format = new SimpleDateFormat(DateTimeUtils.dateTimeFormatShort);
        return format.format(new Date(createdAt));
    }

    public String getTitle()
    {
        return title;
    }

    public String getType()
    {
        return type;
    }

    public boolean isMuteNotifications()
    {
        return muteNotifications;
    }
}
