/*
 * Lists the user's notifications in pages and marks them all as read through the notification
 * service. The NotificationsScreen presenter calls loadNotifications with a page number and
 * receives each response through onNotificationsLoaded. markAllRead sends the current time; on
 * success it records the read state in SessionPreferences and broadcasts a local
 * unreadCountUpdated intent. Failures from either call go to showError with the message and status
 * code.
 */
package com.tallevan.sehatkahani.activities;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;
import com.tallevan.sehatkahani.entities.responses.NotificationListResponse;
import com.tallevan.sehatkahani.screens.NotificationsScreen;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;
import app.ui.base.BaseScreen;
import app.view.BaseView;

import java.util.Date;

public class NotificationsActivity extends BaseActivity {
    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        return new NotificationsScreen(baseView);
    }


    /**
     * Requests a fixed page size of 20; pageNo is passed to the service unchanged.
     */
    public void loadNotifications(int pageNo) {
        ((ServiceFactory) initializer).getNotificationService().getNotifications(20, pageNo).enqueue(
                new ServiceCallback<NotificationListResponse>(this) {

                    @Override
                    protected void onSuccess(NotificationListResponse response, int statusCode) {
                        ((NotificationsScreen) presenter).onNotificationsLoaded(response);
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                }
        );
    }

    /**
     * The request carries the device clock in epoch milliseconds, taken at the time of the call.
     */
    public void markAllRead() {
        ((ServiceFactory) initializer).getNotificationService().markAllNotificationRead(new Date().getTime()).enqueue(
                new ServiceCallback<BaseResponse>(this) {

                    @Override
                    protected void onSuccess(BaseResponse response, int statusCode) {
                        SessionPreferences.getInstance().setRead(true);
                        // The broadcast goes through LocalBroadcastManager, so only receivers
                        // registered in this app process for unreadCountUpdated see it.
                        LocalBroadcastManager.getInstance(NotificationsActivity.this).sendBroadcast(new Intent("unreadCountUpdated"));
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                }
        );
    }

    @Override
    public String getScreenName() {
        return getString(R.string.notifications);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean isAutoRefresh() {
        return true;
    }

    public boolean canGoBack() {
        return true;
    }
}
