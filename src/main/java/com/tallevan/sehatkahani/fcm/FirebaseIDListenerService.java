/*
 * Saves each refreshed messaging token in SessionPreferences and then announces it in-process with
 * a refreshToken broadcast.
 */
package com.tallevan.sehatkahani.fcm;

import android.content.Intent;

import com.tallevan.sehatkahani.SehatKahaniApplication;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.google.firebase.messaging.FirebaseMessagingService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FirebaseIDListenerService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String fcmToken) {
        super.onNewToken(fcmToken);
        // The token is stored before the broadcast, so a refreshToken receiver that reads
        // SessionPreferences sees the new value.
        SessionPreferences.getInstance().setFcmToken(fcmToken);
        broadcastTokenRefresh();
    }

    public void broadcastTokenRefresh() {
        final Intent broadcastMessage = new Intent("refreshToken");
        LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(broadcastMessage);
    }

}
