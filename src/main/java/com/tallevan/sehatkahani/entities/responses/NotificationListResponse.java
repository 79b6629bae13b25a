/*
 * Notification list reply in which each element of the data array is an object whose notification
 * key holds the actual notification.
 */
package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.NotificationData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationListResponse extends BaseResponse {

    @SerializedName("data")
    private ArrayList<NotificationHead> notificationDataArrayList;

    public ArrayList<NotificationHead> getNotificationDataArrayList() {
        return notificationDataArrayList;
    }

    /**
     * Wrapper for each array element; callers reach the payload through getNotificationData.
     */
    public class NotificationHead {

        @SerializedName("notification")
        private NotificationData notificationData;

        public NotificationData getNotificationData() {
            return notificationData;
        }
    }
}
