/*
 * Schedules a repeating wake-up alarm whose broadcast is delivered to this receiver, and runs the
 * authentication hook under a partial wake lock on each delivery. setAlarm and cancelAlarm build
 * the same explicit intent with request code 0 and no flags, so cancelAlarm matches the
 * PendingIntent that setAlarm registered. onUnAuthorize can be called to show an optional toast on
 * the main thread and send a local "unAuthorize" broadcast. getInstance hands out one shared
 * instance.
 */
package com.tallevan.sehatkahani.service.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallevan.sehatkahani.SehatKahaniApplication;
import com.tallevan.sehatkahani.listeners.CognitoAuthenticationListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.TimeUnit;

public class AuthenticationAlarmManager extends BroadcastReceiver {

    /**
     * Repeat interval in minutes; setAlarm converts 15 to 900000 ms through TimeUnit.
     */
    private static final int AUTHENICATION_TOKEN_TIME = 15;
    private final static String TAG = AuthenticationAlarmManager.class.getSimpleName();
    private static AuthenticationAlarmManager instance = null;
    CognitoAuthenticationListener cognitoAuthenticationListener;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static AuthenticationAlarmManager getInstance() {
        if (instance == null) {
            instance = new AuthenticationAlarmManager();
        }
        return instance;
    }

    public void setAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AuthenticationAlarmManager.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // RTC_WAKEUP with the current wall-clock time as the first trigger fires the first
        // broadcast at once and wakes the device for each later one, 15 minutes apart. On newer
        // Android versions repeating alarms can be batched, so the spacing is approximate.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), TimeUnit.MINUTES.toMillis
                (AUTHENICATION_TOKEN_TIME), pi);
    }

    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, AuthenticationAlarmManager.class);
        // The intent and request code must match those in setAlarm so this PendingIntent resolves
        // to the registered one and cancel removes the alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager
                .PARTIAL_WAKE_LOCK, TAG);
        // The partial wake lock keeps the CPU running while onAuthenication executes, so the
        // device cannot sleep in the middle of the hook.
        wakeLock.acquire();
        onAuthenication();
        wakeLock.release();
    }

    public void setCognitoAuthenticationListener(CognitoAuthenticationListener cognitoAuthenticationListener) {
        this.cognitoAuthenticationListener = cognitoAuthenticationListener;
    }

    public void onUnAuthorize(String toastMessage) {
        if (!TextUtils.isEmpty(toastMessage)) {
            // A toast has to be shown on the main looper, so it is posted there, which lets
            // onUnAuthorize be called from any thread. A null or empty message skips the toast,
            // but the broadcast below is still sent.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = () -> Toast.makeText(SehatKahaniApplication.getInstance()
                    .getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
            mainHandler.post(myRunnable);
        }
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // receive the "unAuthorize" action.
        Intent intent = new Intent("unAuthorize");
        LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(intent);
    }

    public void onAuthenication() {
    }
}
