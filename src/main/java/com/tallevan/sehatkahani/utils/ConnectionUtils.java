package com.tallevan.sehatkahani.utils;

import com.tallevan.sehatkahani.SehatKahaniApplication;

import app.util.NetworkUtils;

/**
 * Internet reachability as the device reports it: available when the active network is
 * connected. No outside host is contacted, so the check is quick and works off the main thread.
 */
public final class ConnectionUtils {

    private ConnectionUtils() {
    }

    public static boolean isInternetAvailable() {
        return NetworkUtils.isNetworkAvailable(SehatKahaniApplication.getInstance());
    }
}
