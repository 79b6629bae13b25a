/*
 * Asks a receiver inside the app to open a drawer page by sending a local broadcast that carries
 * the page id. Nothing happens unless a receiver for this action is registered.
 */
package com.tallevan.sehatkahani.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DrawerNavigator {
    public static void openDrawerPage(Context context, int drawerItem) {
        Intent intent = new Intent("actionOpenDrawerPage");
        intent.putExtra("extraDrawerPageId", drawerItem);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
