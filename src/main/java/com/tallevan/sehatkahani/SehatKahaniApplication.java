/*
 * Application subclass that sets up state for the whole process at start. It publishes itself as a
 * static singleton and builds the ServiceFactory. It initializes the session, time and preference
 * helpers, listens for clock, time zone and connectivity changes, and creates the notification
 * channel. On older Android versions it also starts a TaskKillHandler service. sendEvent sends
 * analytics events through a Tracker that is created on first use, and the appEnabled flag is only
 * stored for callers to read and set.
 */
package com.tallevan.sehatkahani;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.tallevan.sehatkahani.constants.AppUrls;
import com.tallevan.sehatkahani.constants.ServiceExtras;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.background.TaskKillHandler;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.ConnectivityReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sehatkahani.corp.app.R;

import net.danlew.android.joda.JodaTimeAndroid;

public class SehatKahaniApplication extends MultiDexApplication {
    /**
     * Assigned early in onCreate, so getInstance returns null before the Application has been
     * created.
     */
    private static SehatKahaniApplication instance;
    private Tracker tracker;
    private ServiceFactory serviceFactory;
    boolean appEnabled = true;

    public SehatKahaniApplication() {
    }

    /**
     * Notification channels exist only from API 26.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id and name come from string resources, and the channel is created with
            // IMPORTANCE_HIGH.
            NotificationChannel channel = new NotificationChannel(AppUtils.getString(R.string.channel_id), AppUtils.getString(R.string.channel_name), NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

    }

    public static SehatKahaniApplication getInstance() {
        return instance;
    }

    private void initHooks() {
    }

    private void initServices(boolean enabled) {
        this.serviceFactory = new ServiceFactory();
        // ServiceExtras is passed only when it is non-null and non-empty; otherwise the
        // two-argument initialize is used.
        if(ServiceExtras.getExtras() != null && !ServiceExtras.getExtras().isEmpty()) {
            this.serviceFactory.initialize(this.getApplicationContext(), enabled, ServiceExtras.getExtras());
        } else {
            this.serviceFactory.initialize(this.getApplicationContext(), enabled);
        }

    }

    private void startTaskKillHandler() {
        // Started only below API 26, where ContextCompat.startForegroundService falls back to a
        // plain startService.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intent = new Intent(this.getApplicationContext(), TaskKillHandler.class);
            ContextCompat.startForegroundService(this.getApplicationContext(), intent);
        }

    }

    public boolean isAppEnabled() {
        return this.appEnabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        // instance is set before the rest of the setup, so any code below that calls getInstance
        // sees this object.
        instance = this;
        // The service factory is initialized with enabled set to false at start.
        this.initServices(false);
        SessionManager.init(this);
        JodaTimeAndroid.init(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // One ConnectivityReceiver handles all three actions: manual clock changes, time zone
        // changes and connectivity changes.
        registerReceiver(new ConnectivityReceiver(), filter);
        AppPreferences.initPreferences();
        this.initHooks();
        this.createNotificationChannel();
        this.startTaskKillHandler();
    }

    public void sendEvent(String category, String action, String label) {
        // getTracker is synchronized and builds the tracker only once, so concurrent first calls
        // share one instance; this assignment stores that same object again.
        this.tracker = this.getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(label);
        this.tracker.send(builder.build());
    }

    public synchronized Tracker getTracker() {
        if (this.tracker == null) {
            // The tracker is built from the analytics tracking id in AppUrls.
            this.tracker = GoogleAnalytics.getInstance(this).newTracker(AppUrls.ANALYTICS_TRACKING_ID);
        }
        return this.tracker;
    }

    public void setAppEnabled(boolean enabled) {
        this.appEnabled = enabled;
    }
}
