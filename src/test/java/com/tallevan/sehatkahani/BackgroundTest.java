/*
 * Drives the app's components that Android itself starts, each the way the system would: the
 * Firebase messaging service, broadcast receivers, the repeating alarm, the task-removal service
 * and the file provider. Each test then checks the visible effect under Robolectric. Tests that
 * need a live main screen go through mainScreenWithPubNub, which signs a patient in, opens
 * MainActivity, keeps its controller in main, and blocks until the pubnub object of AppTestBase
 * shows a presence subscription and a push registration on the profile channel. Pushes go straight
 * into FCMPushReceiver.onMessageReceived through push. recorder collects the action of each
 * broadcast a test listens for.
 */
package com.tallevan.sehatkahani;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.OpenableColumns;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.fcm.FCMPushReceiver;
import com.tallevan.sehatkahani.service.background.AuthenticationAlarmManager;
import com.tallevan.sehatkahani.service.background.TaskKillHandler;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.DismissNotification;
import com.tallevan.sehatkahani.utils.GenericFileProvider;
import com.tenpearls.android.utilities.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J52, J53 (PubNub through its stand-in), J64-J68, J71, J72: what runs when Android starts it. */
public class BackgroundTest extends AppTestBase {
    /**
     * Controller of the last main screen that mainScreenWithPubNub opened. It stays null until
     * that helper runs, and j71 uses it to pause and stop the screen.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void j53_theMainScreenFollowsTheProfileChannelWithPresenceAndRegistersPush() {
        // mainScreenWithPubNub returns only once at least one uuid is on the channel, so
        // iterator().next() below cannot run on an empty set.
        String channel = mainScreenWithPubNub("device-53");
        String uuid = pubnub.uuidsOn(channel).iterator().next();
        // A presence subscription also lists the channel's "-pnpres" companion, so the uuid
        // follows exactly these two names. TreeSet makes the comparison independent of order.
        assertEquals(new TreeSet<>(Arrays.asList(channel, channel + "-pnpres")), pubnub.channels(uuid));
        // The presence timeout is kept in seconds.
        assertEquals(Integer.valueOf(120), pubnub.presenceTimeout(uuid));
        // Push registration is keyed by the FCM token, which the helper stored as "device-53"
        // before the screen opened.
        assertEquals(Collections.singleton(channel), pubnub.pushChannels("device-53"));
    }

    @Test
    public void j52_aNewFcmTokenIsStoredAndRegisteredForPushOnTheProfileChannel() throws Exception {
        // The old token is registered first, so the later wait on "device-new" proves the
        // re-registration and not the first one.
        String channel = mainScreenWithPubNub("device-old");
        Context app = RuntimeEnvironment.getApplication();
        // Firebase hands the new token to the service Android resolves for its messaging event.
        String name = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).serviceInfo.name;
        // The class is loaded by the resolved name. asSubclass fails the test with a
        // ClassCastException if that service is not a FirebaseMessagingService.
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric
                .buildService(Class.forName(name).asSubclass(FirebaseMessagingService.class)).create().get();
        // The intent is shaped like a token refresh as Firebase delivers it, with the new token in
        // the "token" extra.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "device-new"));

        // Registration runs asynchronously, so the test polls until the channel shows up under the
        // new token.
        waitUntil(() -> pubnub.pushChannels("device-new").contains(channel));
        assertEquals("device-new", SessionPreferences.getInstance().getFcmToken());
    }

    @Test
    public void j71_aPushAfterTheServerEndedTheSessionIsDroppedAndTheSessionCleared() {
        // signIn returns the account's email, which is needed below to find and revoke its token
        // on the backend.
        String email = signIn("patient", null);
        String channel = mainScreenWithPubNub(null);
        // The user leaves the app; a push then makes it check its session with the server first.
        main.pause().stop();
        // Describes the app's own process as cached, so the push arrives while the app counts as
        // being in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                main.get().getPackageName(), android.os.Process.myPid(), new String[]{main.get().getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(main.get().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        // Lets main-looper work queued by pause and stop run before the session is revoked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Only the server forgets the token; the phone still holds its authorization until the
        // push makes it ask.
        backend().state().revokeToken(backend().state().account(email).token());
        List<String> heard = new ArrayList<>();
        // A dispatched push would be re-broadcast locally under its type, so anything recorded
        // here means it got through.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(recorder(heard), new IntentFilter("prescriptionPublished"));

        push("type", "prescriptionPublished", "body", "Your prescription", "uId", "900");
        // Both effects are needed: the stored authorization is cleared, and PubNub no longer has
        // any uuid on the profile channel.
        waitUntil(() -> android.text.TextUtils.isEmpty(SessionPreferences.getInstance().getAuthorization())
                && pubnub.uuidsOn(channel).isEmpty());
        // One more simulated second gives any late dispatch the time to land before the check.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue("the push is not dispatched", heard.isEmpty());
    }

    @Test
    public void j64_j67_theDismissActionCancelsItsNotificationAndRemovingTheTaskCancelsAll() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Three notifications with ids 5, 6 and 7, so the test can show that dismissing one leaves
        // the others alone.
        for (int id = 5; id <= 7; id++) manager.notify(id, notification(app));

        // An explicit broadcast to DismissNotification, carrying the id to cancel in
        // "notificationId".
        app.sendBroadcast(new Intent(app, DismissNotification.class).putExtra("notificationId", 5));
        // sendBroadcast only queues delivery; idling the main looper runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(5));
        assertNotNull(shadowOf(manager).getNotification(6));

        // onTaskRemoved is called directly on a freshly created service. Afterwards none of 6 and
        // 7 may remain.
        Robolectric.buildService(TaskKillHandler.class).create().get().onTaskRemoved(new Intent());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void j65_theAlarmRepeatsEvery15MinutesAndItsReceiverRunsUnderAWakeLock() {
        Context app = RuntimeEnvironment.getApplication();
        AuthenticationAlarmManager.getInstance().setAlarm(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // setAlarm scheduled exactly one alarm, so the earliest one is that alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 15 minutes is 900000 ms, the repeat interval.
        assertEquals(TimeUnit.MINUTES.toMillis(15), alarm.getIntervalMs());

        // Firing sends the alarm's pending broadcast, and the idle below runs its receiver.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest wake lock created is the one the receiver took. It must have been acquired
        // once and no longer be held.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals(1, shadowOf(lock).getTimesHeld());
        assertFalse("released once the work is done", lock.isHeld());

        // Cancelling must find the same pending intent the alarm was set with, or the scheduled
        // list would not be empty.
        AuthenticationAlarmManager.getInstance().cancelAlarm(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void j66_aConnectivityChangeIsAnnouncedAndRecordsWhenTheNetworkCameAndWent() {
        Context app = RuntimeEnvironment.getApplication();
        SessionPreferences prefs = SessionPreferences.getInstance();
        // Both timestamps start at 0, so a value above 0 afterwards proves the receiver wrote it.
        prefs.setLastSync(0);
        prefs.setLastPoll(0);
        List<String> heard = new ArrayList<>();
        // Registered on the application context, not LocalBroadcastManager, because the
        // announcement goes out as an ordinary broadcast.
        app.registerReceiver(recorder(heard), new IntentFilter("INTERNET_LOST"));

        // A change that reports connectivity. It is still announced under INTERNET_LOST, and it
        // stamps lastSync while lastPoll stays 0.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertTrue(prefs.getLastSync() > 0);
        assertEquals(0, prefs.getLastPoll());

        // No active network, so the app's own look at the connectivity manager agrees with the
        // extra below.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
        // When the network goes, lastPoll gets its timestamp.
        assertTrue(prefs.getLastPoll() > 0);

        // The app registers the receiver itself (Android 7+ gives CONNECTIVITY_CHANGE to no manifest-only receiver),
        // with its filter's clock changes too.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // A clock change through the same receiver gives the third announcement.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, heard.size());
    }

    @Test
    public void j68_theFileProviderGivesTheCameraAContentUriForThePhotoFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Must match the authority declared for the provider; FileProvider.getUriForFile throws
        // IllegalArgumentException for an unknown one.
        String authority = "com.sehatkahani.corp.app.provider";
        // As on a phone, the app's external files (Android/data/<package>) lie in external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().toPath());
        // Registers the provider with Robolectric so the content resolver below can reach it.
        Robolectric.setupContentProvider(GenericFileProvider.class);
        // The file the camera capture writes to.
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "img.jpg");
        // The file has to lie under a path the provider's configuration shares, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(app, authority, photo);
        assertEquals("content", uri.getScheme());
        assertEquals(authority, uri.getAuthority());

        // Whoever holds the URI sees the photo file behind it.
        Files.write(photo.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        // The type comes from the ".jpg" extension.
        assertEquals("image/jpeg", app.getContentResolver().getType(uri));
        try (android.database.Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("img.jpg", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // "jpeg bytes" has 10 characters, all ASCII, so it is 10 bytes in UTF-8.
            assertEquals(10, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void j72_aConsultationRequestGetsItsOwnLoudChannelAndAFullScreenAlert() {
        // The push below is about a consultation request, which a doctor receives.
        signIn("doctor", null);
        // "cId" 43 becomes the notification's id, which is why the wait and the checks use 43.
        push("type", "consultationCreated", "body", "Ali has requested a consultation", "cId", "43", "uId", "900");
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitUntil(() -> shadowOf(manager).getNotification(43) != null);

        NotificationChannel channel = manager.getNotificationChannel(app.getString(R.string.channel_id_consultation));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldVibrate());
        // The channel's sound is an android.resource URI made of the package name and the raw
        // resource id.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.iphone_trap_remix),
                channel.getSound());
        Notification alert = shadowOf(manager).getNotification(43);
        assertEquals(channel.getId(), alert.getChannelId());
        assertNotNull(alert.fullScreenIntent);
        // FLAG_INSISTENT makes the sound repeat until the user responds to the notification.
        assertTrue((alert.flags & Notification.FLAG_INSISTENT) != 0);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Opens the main screen of a signed-in patient (one is signed in unless one already is) with
     * the given FCM token (null: the stored one), and waits until PubNub follows the profile's
     * channel; returns that channel.
     */
    private String mainScreenWithPubNub(String fcmToken) {
        // Signs in only when no authorization is stored, so a test that already signed in keeps
        // its account, as j71 needs.
        if (android.text.TextUtils.isEmpty(SessionPreferences.getInstance().getAuthorization())) signIn("patient", null);
        // null keeps whatever token is already stored.
        if (fcmToken != null) SessionPreferences.getInstance().setFcmToken(fcmToken);
        // Marks the user as not new before MainActivity starts; CallTest.enterRoom does the same.
        PreferenceUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_new_user", false);
        // setup() runs the activity through create, start and resume with the splash launch
        // intent.
        main = Robolectric.buildActivity(MainActivity.class, StartTest.launchSplash()).setup();
        String channel = AppPreferences.getProfileData().getPubnubChannel();
        // Read after the optional update, so the wait uses the token the app registers with.
        String token = SessionPreferences.getInstance().getFcmToken();
        // Waits for both the presence subscription and the push registration on the profile
        // channel.
        waitUntil(() -> !pubnub.uuidsOn(channel).isEmpty() && pubnub.pushChannels(token).contains(channel));
        return channel;
    }

    /** Hands the data message to the app's FCM service as Android does. */
    private static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Pairs up the arguments: ("type", "x", "uId", "900") gives {type=x, uId=900}. An odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        // A fresh service is built for each push, and onMessageReceived is called directly on it.
        Robolectric.buildService(FCMPushReceiver.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("server@fcm").setData(data).build());
    }

    private static BroadcastReceiver recorder(List<String> heard) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the action is kept; extras are not needed by any assertion.
                heard.add(intent.getAction());
            }
        };
    }

    private static Notification notification(Context app) {
        // The small icon is required; Android rejects a notification without a valid one.
        return new NotificationCompat.Builder(app, app.getString(R.string.channel_id))
                .setSmallIcon(R.mipmap.ic_launcher).setContentText("Something happened").build();
    }
}
