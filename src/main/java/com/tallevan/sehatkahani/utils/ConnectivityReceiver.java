/*
 * Handles connectivity change broadcasts. On each one it relays an "INTERNET_LOST" broadcast, then
 * logs and timestamps the new state. A connected or connecting active network records the last
 * sync time in session preferences, while an explicit no-connectivity extra records the last poll
 * time instead.
 */
package com.tallevan.sehatkahani.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.tasks.Logger;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //send internet lost broadcast
        context.sendBroadcast(new Intent("INTERNET_LOST"));
        // The relay above fires on every broadcast, reconnects included; a broadcast with no
        // extras stops here.
        if (intent.getExtras() != null) {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = conn.getActiveNetworkInfo();
            if (ni != null && ni.isConnectedOrConnecting()) {
                Logger.getInstance().logInfo("NetworkStateReceiver", "Network " + ni.getTypeName() + " connected");
                Logger.getInstance().logInfo("NetworkConnected", "");
                SessionPreferences.getInstance().setLastSync(System.currentTimeMillis());
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                Logger.getInstance().logInfo("NetworkStateReceiver", "There's no network connectivity");
                Logger.getInstance().logInfo("NoNetwork", "");
                SessionPreferences.getInstance().setLastPoll(System.currentTimeMillis());
            }
        }
    }
}
