/*
 * Cancels the notification whose id arrives in the intent extra. A missing or zero id cancels all
 * of the app's notifications and then also cancels id 0.
 */
package com.tallevan.sehatkahani.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DismissNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("notificationId", 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationId == 0)
            manager.cancelAll();
        manager.cancel(notificationId);
    }
}
