/*
 * Unbound service that reacts when the user removes the app's task by cancelling pending
 * call-session tasks and all notifications, logging the event, and then passing control to the
 * base class.
 */
package com.tallevan.sehatkahani.service.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tallevan.sehatkahani.tasks.Logger;
import com.tallevan.sehatkahani.session.CallSessionManager;
import com.tallevan.sehatkahani.utils.NotificationHelper;

public class TaskKillHandler extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        CallSessionManager.getInstance().cancelPendingTasks();
        NotificationHelper.cancelAllNotifications();
        Logger.getInstance().logInfo("NetworkReceiver", "onTaskRemoved unregisterReceiver");
        super.onTaskRemoved(rootIntent);
    }
}
