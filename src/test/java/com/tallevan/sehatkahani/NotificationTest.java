/*
 * Drives the app's push handling and notification centre end to end under Robolectric, against the
 * test backend that AppTestBase provides. Each test signs users in and hands data messages to
 * FCMPushReceiver through push, which builds a RemoteMessage from alternating key and value
 * strings. It then checks the outcome three ways: local broadcasts caught by listen, notifications
 * posted to the shadow NotificationManager and found by notificationSaying, and activities started
 * or toasts shown. appInBackground and mainScreen set shadow system state (process importance,
 * keyguard) and must run before the pushes or screens they are meant to affect. call and
 * unreadCount reach the backend directly with a user's backend token rather than the app's
 * session.
 */
package com.tallevan.sehatkahani;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.activities.ChatMessageActivity;
import com.tallevan.sehatkahani.activities.ForumParticularThreadActivity;
import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.activities.NotificationsActivity;
import com.tallevan.sehatkahani.activities.SplashActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.fcm.FCMPushReceiver;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tenpearls.android.utilities.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J50 the notification centre, J51 the FCM pushes (other than incoming calls). */
public class NotificationTest extends AppTestBase {

    @Test
    public void j50_centreListsWhatTheServerStoredTheBadgeShowsUnreadAndMarkAllReadClearsIt() {
        // The patient signs in first and the doctor last, so the doctor's session is the app's
        // current one when the main screen opens below.
        String patient = signIn("patient", null);
        String doctor = signIn("doctor", null);
        // A patient's request is an event the server stores a notification of, for the doctor.
        call("POST", "consultations", patient, "otherUserId=" + backend().state().account(doctor).id());
        // The server already holds exactly one unread notification for the doctor before any
        // screen opens, so the badge the test waits for reflects this stored count.
        assertEquals(1, unreadCount(doctor));

        MainActivity main = mainScreen(); // a doctor lands on "my appointments", with the badge
        View badge = main.findViewById(R.id.notification_badge);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);

        ((View) badge.getParent()).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), next.getComponent().getClassName());
        Activity centre = Robolectric.buildActivity(NotificationsActivity.class, next).setup().get();
        // The wait covers both the listing and the session's read flag, so the backend count
        // checked two lines down is read only after the centre has finished loading.
        waitUntil(() -> screen(centre).contains("New consultation request")
                && SessionPreferences.getInstance().isRead());
        assertTrue(screen(centre).contains("Test Patient has requested a consultation"));
        assertEquals("Notifications", ((androidx.appcompat.app.AppCompatActivity) centre).getSupportActionBar().getTitle().toString());
        // Zero unread on the server shows that opening the centre marked all of the doctor's
        // notifications read, not just the local flag.
        assertEquals(0, unreadCount(doctor));

        // Back on the main screen the badge is gone; a push raising the unread flag brings it back.
        waitUntil(() -> badge.getVisibility() == View.GONE);
        // This is a background-style forumAnswer push; it carries a threadId because that type's
        // notification opens a thread.
        push("type", "forumAnswer", "body", "New answer", "threadId", "3");
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void j51_inTheBackgroundEachTypePostsItsNotificationAndBroadcast() {
        signIn("patient", null);
        appInBackground();
        // The listener is registered before any push so no broadcast is missed; each row clears
        // the list, so it only ever holds broadcasts from that row's push.
        List<String> heard = listen("upcomingAppointment", "prescriptionPublished", "consultationConsulted",
                "updateConsultationToActive");
        // type, the broadcast it sends, the screen its notification opens (null: none)
        Object[][] rows = {
                {"appointmentBooked", "upcomingAppointment", SplashActivity.class},
                {"upcomingAppointmentExpired", "upcomingAppointment", SplashActivity.class},
                {"upcomingAppointmentCancelled", "upcomingAppointment", SplashActivity.class},
                {"prescriptionPublished", "prescriptionPublished", SplashActivity.class},
                {"Dropped", "consultationConsulted", SplashActivity.class},
                {"consultationUpdated", "updateConsultationToActive", SplashActivity.class},
                {"upcomingAppointmentBefore", null, SplashActivity.class},
                {"endSessionWarning", null, SplashActivity.class},
                {"forumAnswer", null, ForumParticularThreadActivity.class},
                {"somethingElse", null, null},
        };
        // Each row is type, expected broadcast (null when none is awaited) and expected screen
        // (null when the notification opens nothing).
        for (Object[] row : rows) {
            // The body embeds the type, e.g. "About Dropped", so every row's notification has
            // distinct text and notificationSaying finds the right one.
            String type = (String) row[0], body = "About " + type;
            heard.clear();
            // Every row sends the same extras (cId 5, threadId 7, uId 900), so each type finds
            // whichever keys it reads; uId 900 differs from the signed-in user's id.
            push("type", type, "body", body, "cId", "5", "status", "Active", "threadId", "7", "uId", "900");
            // For rows with no broadcast the wait ends as soon as the notification appears.
            waitUntil(() -> notificationSaying(body) != null && (row[1] == null || heard.contains(row[1])));
            Notification n = notificationSaying(body);
            // The somethingElse row expects a notification with no content intent at all.
            if (row[2] == null) {
                assertNull(type, n.contentIntent);
                continue;
            }
            // The PendingIntent may hold a stack of intents; the last one is the screen the user
            // lands on, and earlier ones form its back stack.
            Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
            Intent target = opens[opens.length - 1];
            assertEquals(type, ((Class<?>) row[2]).getName(), target.getComponent().getClassName());
            // Splash targets get the push type back as notificationType; the forum target instead
            // gets threadId, parsed from the push's "7" into the int 7.
            if (row[2] == SplashActivity.class) assertEquals(type, target.getStringExtra("notificationType"));
            else assertEquals(7, target.getIntExtra("threadId", 0));
        }
        // After all rows have run, the session's read flag is false, so background pushes leave
        // the centre marked unread.
        assertFalse("the unread flag is raised", SessionPreferences.getInstance().isRead());
    }

    @Test
    public void j51_aConsultationRequestAlertsTheDoctorWithAConsultationNotification() {
        signIn("doctor", null);
        List<String> heard = listen("consultationCreated");
        // cId 42 is chosen so the test can look the notification up by that same number.
        push("type", "consultationCreated", "body", "Ali has requested a consultation", "cId", "42", "uId", "900");
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is found by id 42, so the test relies on the push's cId becoming the
        // notification id.
        waitUntil(() -> shadowOf(manager).getNotification(42) != null);
        android.app.PendingIntent pending = shadowOf(manager).getNotification(42).contentIntent;
        // Android 12+ refuses, at a target of 31 or more, a PendingIntent that is neither mutable nor immutable.
        assertTrue(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < 31
                || (shadowOf(pending).getFlags() & (android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_MUTABLE)) != 0);
        Intent opens = shadowOf(pending).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        // The intent tells SplashActivity to show an alert and carries notification id 42,
        // matching the cId sent.
        assertTrue(opens.getBooleanExtra("displayAlert", false));
        assertEquals(42, opens.getIntExtra("notificationId", 0));
        // Besides the notification, the doctor's app also broadcasts consultationCreated and
        // toasts the push body.
        waitUntil(() -> heard.contains("consultationCreated")
                && "Ali has requested a consultation".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j51_onTheOpenScreenAnAcceptedConsultationOpensTheChatAndOtherTypesBroadcast() {
        String doctor = signIn("doctor", null);
        String patient = signIn("patient", null);
        // The pending consultation created here is the one the doctor accepts further down.
        call("POST", "consultations", patient, "otherUserId=" + backend().state().account(doctor).id());
        MainActivity main = mainScreen();
        List<String> heard = listen("consultationCreated", "updateConsultationToActive", "consultationConsulted",
                "prescriptionPublished", "appointmentEndingin5Mins");

        // An empty third column skips the toast check for that row.
        String[][] rows = { // type, broadcast; the toast shows the body where the third column says so
                {"consultationRejected", "consultationCreated", ""},
                {"session", "updateConsultationToActive", ""},
                {"Consulted", "consultationConsulted", "toast"},
                {"prescriptionPublished", "prescriptionPublished", "toast"},
                {"endSessionWarning", "appointmentEndingin5Mins", ""},
        };
        for (String[] row : rows) {
            heard.clear();
            // These pushes carry no cId, only type, body and a foreign uId, so each row shows
            // which broadcast a bare type produces on the open screen.
            push("type", row[0], "body", "About " + row[0], "uId", "900");
            waitUntil(() -> heard.contains(row[1]));
            if (!row[2].isEmpty()) assertEquals("About " + row[0], ShadowToast.getTextOfLatestToast());
        }

        // The first pending consultation in the doctor's list is taken; the doctor is new, so it
        // is the one requested above.
        long id = JsonParser.parseString(call("GET", "consultations?status=Pending", doctor, null)).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsLong();
        // The backend status is set to Active before the push that reports it arrives.
        call("PUT", "consultations/" + id + "/status", doctor, "status=Active");
        push("type", "consultationUpdated", "status", "Active", "cId", String.valueOf(id),
                "body", "Your consultation is now active", "uId", "900");
        // getNextStartedActivity removes each recorded start as it is read, so earlier starts are
        // consumed in turn until the chat screen shows up.
        waitUntil(() -> {
            Intent started = shadowOf(main).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(ChatMessageActivity.class.getName());
        });
    }

    @Test
    public void j51_aRepeatedMessageIdAndAPushFromMyOwnIdAreDropped() {
        signIn("patient", null);
        MainActivity main = mainScreen();
        // A single running task whose base and top are MainActivity makes the app look to
        // ActivityManager as if the main screen is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(main, MainActivity.class);
        shadowOf(main.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        List<String> heard = listen("reloadChatHistory", "prescriptionPublished");

        // The id falls in 1..1,000,000; e.g. a nanoTime ending in 123456789 gives 456789 + 1 =
        // 456790.
        String mId = String.valueOf(System.nanoTime() % 1_000_000 + 1);
        // The same message, with the same mId, is pushed twice; only one of them may take effect.
        for (int i = 0; i < 2; i++) {
            push("type", "message", "mId", mId, "mTId", "14", "cId", "3", "csId", "4", "uId", "900",
                    "msg", "photo.jpg", "body", "Dana sent an image", "user", "{\"fn\":\"Dana\",\"ln\":\"Doctor\"}");
        }
        // A full second of idling lets both pushes finish, so the assertion below sees everything
        // they will ever broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("reloadChatHistory"), heard);
        // For a message whose msg names an image (photo.jpg), the notification text is the app's
        // you_have_received_image string, not the push body.
        assertNotNull(notificationSaying(main.getString(R.string.you_have_received_image)));
        // The one message that got through counts once as unread.
        assertEquals(1, PreferenceUtils.getInt(main, AppPreferences.getProfileData().getId() + "_Messages", 0));

        heard.clear();
        // uId equal to the signed-in user's own profile id marks the push as the user's own.
        push("type", "prescriptionPublished", "body", "Mine", "uId", AppPreferences.getProfileData().getId());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(heard.isEmpty());
        // The same push from uId 900 is heard, so the silence above was caused only by the uId.
        push("type", "prescriptionPublished", "body", "Theirs", "uId", "900");
        waitUntil(() -> heard.contains("prescriptionPublished"));
    }

    @Test
    public void j51_twoPushesInARowAtOneReceiverAreEachDispatchedAsThemselves() {
        signIn("patient", null);
        List<String> heard = listen("upcomingAppointment", "prescriptionPublished");
        // One running service gets both pushes; each is dispatched when its session ping answers.
        FCMPushReceiver receiver = Robolectric.buildService(FCMPushReceiver.class).create().get();
        push(receiver, "type", "appointmentBooked", "body", "Booked", "uId", "900");
        push(receiver, "type", "prescriptionPublished", "body", "Published", "uId", "900");
        // The two broadcasts may arrive in either order, so the check sorts them before comparing;
        // alphabetically, prescriptionPublished comes before upcomingAppointment.
        waitUntil(() -> heard.size() >= 2);
        List<String> sorted = new ArrayList<>(heard);
        Collections.sort(sorted);
        assertEquals(java.util.Arrays.asList("prescriptionPublished", "upcomingAppointment"), sorted);
    }

    @Test
    public void j51_aChatNotificationOpensTheChatFlowThoughAnotherPushFollowsAtOnce() {
        signIn("patient", null);
        appInBackground();
        FCMPushReceiver receiver = Robolectric.buildService(FCMPushReceiver.class).create().get();
        // A chat message is followed at once by a forum push to the same instance, with nothing
        // run in between.
        push(receiver, "type", "message", "mTId", "1", "mId", "900", "cId", "900", "csId", "900", "uId", "900",
                "msg", "Hello from the doctor", "body", "Hello from the doctor", "user", "{\"fn\":\"Dana\",\"ln\":\"Doctor\"}");
        push(receiver, "type", "forumAnswer", "body", "New answer", "threadId", "7", "uId", "900");
        waitUntil(() -> notificationSaying("Hello from the doctor") != null);
        Intent[] opens = shadowOf(notificationSaying("Hello from the doctor").contentIntent).getSavedIntents();
        // The chat notification's final intent still carries "message", so the forum push that
        // followed did not overwrite its type.
        assertEquals("message", opens[opens.length - 1].getStringExtra("notificationType"));
    }

    // ---------------------------------------------------------------- helpers

    /** Hands the data message to the app's FCM service as Android does. */
    private static void push(String... keysAndValues) {
        // A fresh service is built and created for every call, so no state carries over between
        // pushes sent this way.
        push(Robolectric.buildService(FCMPushReceiver.class).create().get(), keysAndValues);
    }

    /** Hands the data message to this running instance of the app's FCM service. */
    private static void push(FCMPushReceiver receiver, String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Keys sit at even indexes and values at odd ones, e.g. ("type","message","uId","900")
        // gives {type=message, uId=900}; a repeated key keeps its last value, and an odd count
        // throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        // The builder's address string is required by RemoteMessage.Builder; only the data map
        // matters to these tests.
        receiver.onMessageReceived(new RemoteMessage.Builder("server@fcm").setData(data).build());
    }

    /** The local broadcasts of these actions from now on, as the app's receivers hear them. */
    private static List<String> listen(String... actions) {
        // A synchronized list, because broadcasts append to it while the test's wait conditions
        // read and clear it.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        IntentFilter filter = new IntentFilter();
        for (String a : actions) filter.addAction(a);
        // The receiver is registered with the application's LocalBroadcastManager and is not
        // unregistered, so it keeps listening for the rest of the test.
        LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        return heard;
    }

    /** The app's process runs in the background (no screen of it shown). */
    private static void appInBackground() {
        Context app = RuntimeEnvironment.getApplication();
        // The process entry uses this process's own pid and package name, so it describes the app
        // itself.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        // IMPORTANCE_CACHED marks the process as not in the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // This replaces the shadow's whole process list with just this one entry.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /**
     * Returns the first posted notification whose EXTRA_TEXT equals text exactly, or null if none
     * does.
     */
    private static Notification notificationSaying(String text) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing text into "null", so a notification without text
            // matches only the literal "null".
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }

    /** The main screen as the app opens it for the signed-in user (the splash loads the profile). */
    private static MainActivity mainScreen() {
        // The is_new_user preference is cleared before launching, so the splash starts in the
        // returning-user state.
        com.tenpearls.android.utilities.PreferenceUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_new_user", false);
        // A doctor's main screen asks to show over the lock screen; the phone is locked.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.KeyguardManager.class))
                .setKeyguardLocked(true);
        // The splash runs first and its next start is opened as MainActivity, so the profile it
        // loads is in place.
        return StartTest.open(MainActivity.class, StartTest.launchSplash());
    }

    private static int unreadCount(String email) {
        // Only the first page (20 items) is requested, but just meta.unreadCount is read, which
        // the assertions treat as the user's total.
        return JsonParser.parseString(call("GET", "notifications?limit=20&offset=0", email, null)).getAsJsonObject()
                .getAsJsonObject("meta").get("unreadCount").getAsInt();
    }

    /** Calls the backend as this user's other device would. */
    private static String call(String method, String path, String email, String form) {
        // The form body goes out form-url-encoded with the token the backend issued to that
        // account; only the response body is returned.
        return request(method, path, backend().state().account(email).token(), "application/x-www-form-urlencoded", form).body;
    }
}
