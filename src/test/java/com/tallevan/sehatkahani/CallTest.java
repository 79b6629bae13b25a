/*
 * Drives voice and video calls with the other party played in the same process. The backend from
 * AppTestBase is called directly with the doctor's token to post call messages. Peer joins a
 * second OpenTok session that publishes and subscribes, so CallingActivity sees a real remote
 * stream. activeConsultation creates and accepts a consultation. ring has the doctor start a call
 * through chat/init, makes the app look foregrounded with the room on top, and delivers the push
 * built from callStatus. Most checks read "mTId", the type of the latest call message the backend
 * stored, from callStatus. open asserts which activity each step started before building it.
 */
package com.tallevan.sehatkahani;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.FrameLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.firebase.messaging.RemoteMessage;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.activities.CallingActivity;
import com.tallevan.sehatkahani.activities.ChatMessageActivity;
import com.tallevan.sehatkahani.activities.IncomingCallActivity;
import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.fcm.FCMPushReceiver;
import com.tenpearls.android.utilities.PreferenceUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36, J37, J69: voice and video calls from the consultation room and by push, the other party's phone played by the test. */
public class CallTest extends AppTestBase {

    /**
     * The phone has been up a while (the call screen's debounced buttons compare with the uptime),
     * and the ring-back tone CallingActivity plays (raw resource 2131821026) is a one-second sound.
     */
    @Before
    public void phoneUpWithRingBackTone() {
        // Five simulated seconds of uptime, so the first click on a debounced button is not
        // discarded.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // Registers the tone's data source with a length of 1000 ms, so the player can prepare and
        // play it under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.sehatkahani.corp.app/raw/2131821026"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void j36_videoCallFromTheRoomIsAnsweredAndHangingUpStoresItsDurationAndReturnsToTheRoom() {
        Consultation c = activeConsultation();
        ActivityController<ChatMessageActivity> room = enterRoom();
        grantCallPermissions();
        // Permissions are already granted, so the click starts CallingActivity at once and not a
        // permission request.
        room.get().findViewById(R.id.videoLayout).performClick();

        CallingActivity call = open(CallingActivity.class, shadowOf(room.get()).getNextStartedActivity());
        // The doctor side expects the video request type 7 and answers with accept type 4.
        Peer doctor = answer(c, 7, 4);
        waitUntil(() -> subscribers(call) == 1 && doctor.subscriber != null);
        assertTrue(doctor.stream.hasVideo());
        long talking = System.currentTimeMillis();
        // Real time is awaited because the call screen's timer runs on the wall clock. 1.2 s
        // guarantees at least one whole second on it.
        waitUntil(() -> System.currentTimeMillis() - talking > 1200);
        // The pattern accepts 00:01 through 00:09.
        assertTrue(screen(call), text(call, R.id.txtTimer).matches("00:0[1-9]"));

        call.findViewById(R.id.btnHang).performClick();
        waitUntil(() -> shadowOf(call).peekNextStartedActivity() != null);
        // The call screen returns to the room through a new intent, so the existing room
        // controller receives it.
        returnToRoom(room, shadowOf(call).getNextStartedActivity());
        assertTrue(call.isFinishing());
        JsonObject end = callStatus(c, c.doctorToken);
        // 5 is the end message the app stores after a video call.
        assertEquals(5, end.get("mTId").getAsInt());
        // The stored duration has hours, minutes and seconds, for example "00:00:01".
        assertTrue(end.toString(), end.get("dur").getAsString().matches("00:00:0[1-9]"));
        // Once the app leaves the session, the doctor's onStreamDropped clears stream.
        waitUntil(() -> doctor.stream == null);
    }

    @Test
    public void j36_aVoiceCallRefusedForMissingPermissionsAsksForThemAndStartsOnceGranted() {
        Consultation c = activeConsultation();
        ChatMessageActivity room = enterRoom().get();
        // Refused for good: no system prompt comes up, so the app's own dialog says where to allow them.
        onTop(room.getComponentName());
        // With no permissions granted, the click starts a permission request.
        room.findViewById(R.id.videoLayout).performClick();
        // The request is answered as cancelled, like a permanent refusal that shows no system
        // prompt.
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivity(), Activity.RESULT_CANCELED, null); // refused at once
        // 300 ms of simulated time lets the app bring up its own dialog.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        android.app.Dialog told = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(((android.widget.TextView) told.findViewById(R.id.description)).getText())
                .startsWith("You must enable the phone, camera and microphone"));
        // Dismisses the dialog, so the next click starts from a clear screen.
        told.findViewById(R.id.btnNo).performClick();

        room.findViewById(R.id.voiceLayout).performClick();
        // Puts the system permission screen on top, so the app finds a real prompt showing this
        // time.
        onTop(new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.permission.ui.GrantPermissionsActivity"));

        // The app asks with request code 101; the manual callback below must use the same code.
        assertEquals(101, shadowOf(room).getLastRequestedPermission().requestCode);
        assertTrue(java.util.Arrays.asList(shadowOf(room).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(room).getNextStartedActivity().getAction());

        grantCallPermissions();
        // The result is delivered by calling the callback directly; 0 is PERMISSION_GRANTED.
        room.onRequestPermissionsResult(101, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        Intent started = shadowOf(room).getNextStartedActivity();
        // Lower-casing makes the check independent of how the extra's value is capitalized.
        assertEquals("voice", started.getStringExtra("keyChatSessionFor").toLowerCase());
        CallingActivity call = open(CallingActivity.class, started);
        waitUntil(() -> callStatus(c, c.doctorToken).has("mTId"));
        // 6 is the voice request the app stored when the call started.
        assertEquals(6, callStatus(c, c.doctorToken).get("mTId").getAsInt());
        hangUp(call);
    }

    @Test
    public void j37_anIncomingVideoCallPushRingsAndAnsweringJoinsTheCaller() {
        Consultation c = activeConsultation();
        // Type 7 rings a video call.
        Peer doctor = ring(c, 7);
        IncomingCallActivity ringing = open(IncomingCallActivity.class, shadowOf(app()).getNextStartedActivity());
        assertEquals("Test Doctor", text(ringing, R.id.txtName));

        CallingActivity call = pickUp(ringing, doctor);
        // Answering stores the accept message, type 4, for the video call.
        assertEquals(4, callStatus(c, c.doctorToken).get("mTId").getAsInt());
        hangUp(call);
    }

    @Test
    public void j37_theRingingScreenClosesWhenTheCallerHungUpBeforeItChecked() {
        Consultation c = activeConsultation();
        ring(c, 7);
        // The chat session id comes from the call the doctor just started; the hang-up message
        // must carry it.
        int chatSessionId = callStatus(c, c.doctorToken).get("csId").getAsInt();
        // The doctor stores a type 11 message with an empty text before the ringing screen opens.
        // The screen finds it and must close.
        call("POST", "chat/" + chatSessionId + "/messages", c.doctorToken, "{\"message\":\"\",\"messageTypeId\":11,"
                + "\"consultationId\":" + c.id + ",\"chatSessionId\":" + chatSessionId + "}");
        IncomingCallActivity ringing = open(IncomingCallActivity.class, shadowOf(app()).getNextStartedActivity());
        waitUntil(ringing::isFinishing);
        // The latest message stays the caller's 11; the ringing screen stores nothing over it.
        assertEquals(11, callStatus(c, c.doctorToken).get("mTId").getAsInt());
    }

    /** J69: the other party's session signal ("chat" with the id of its end message) ends the call on this screen. */
    @Test
    public void j69_theCallersEndSignalReachesTheCallScreenWhichReturnsToTheRoom() {
        Consultation c = activeConsultation();
        // Type 6 rings a voice call.
        Peer doctor = ring(c, 6);
        CallingActivity call = pickUp(open(IncomingCallActivity.class, shadowOf(app()).getNextStartedActivity()), doctor);

        int chatSessionId = callStatus(c, c.doctorToken).get("csId").getAsInt();
        // The end message, type 3 with a duration, is stored first. Its id is read from the
        // reply's "data" and sent as the signal below.
        int end = call("POST", "chat/" + chatSessionId + "/messages", c.doctorToken, "{\"message\":\"Voice call ended\","
                + "\"messageTypeId\":3,\"duration\":\"00:00:04\",\"consultationId\":" + c.id + ",\"chatSessionId\":"
                + chatSessionId + ",\"userId\":\"" + c.doctorId + "\"}").getAsJsonObject("data").get("id").getAsInt();
        // A "chat" signal on the shared session carries the id of the end message as its data.
        doctor.session.sendSignal("chat", String.valueOf(end));

        waitUntil(() -> shadowOf(call).peekNextStartedActivity() != null);
        assertEquals(ChatMessageActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        // callActive is a static flag on CallingActivity, so it also has to be checked as cleared
        // for the next call.
        assertTrue(call.isFinishing() && !CallingActivity.callActive);
        waitUntil(() -> doctor.stream == null);
        // "mId" of the latest call message is the end message's id, so the app stored no further
        // message over it.
        assertEquals(end, callStatus(c, c.doctorToken).get("mId").getAsInt());
    }

    /** J36: the user leaves the call screen and comes back; when the caller ends the call, the room opens once. */
    @Test
    public void j36_aCallScreenLeftAndResumedOpensTheRoomOnceWhenTheCallerEndsTheCall() {
        Consultation c = activeConsultation();
        Peer doctor = ring(c, 7);
        CallingActivity call = pickUp(open(IncomingCallActivity.class, shadowOf(app()).getNextStartedActivity()), doctor);
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        // Pause and resume through Instrumentation, as when the user leaves the screen and comes
        // back.
        phone.callActivityOnPause(call);
        phone.callActivityOnResume(call);

        // The doctor hangs up: the end message, announced to this phone by push.
        int chatSessionId = callStatus(c, c.doctorToken).get("csId").getAsInt();
        // Type 5 ends the video call with the duration the doctor side reports.
        call("POST", "chat/" + chatSessionId + "/messages", c.doctorToken, "{\"message\":\"Video call ended\","
                + "\"messageTypeId\":5,\"duration\":\"00:00:04\",\"consultationId\":" + c.id + ",\"chatSessionId\":"
                + chatSessionId + ",\"userId\":\"" + c.doctorId + "\"}");
        // The push is built from the patient's view of the latest call message, now the end
        // message.
        push(c);

        waitUntil(() -> shadowOf(call).peekNextStartedActivity() != null);
        assertEquals(ChatMessageActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        // A second call returns null only if no other activity was started, so the room opened
        // just once.
        assertNull(shadowOf(call).getNextStartedActivity());
    }

    /** J36: the caller's phone leaves the call; the screen stores its own end message and opens the room once. */
    @Test
    public void j36_whenTheCallersPhoneLeavesTheScreenSendsItsEndMessageAndOpensTheRoomOnce() {
        Consultation c = activeConsultation();
        Peer doctor = ring(c, 7);
        CallingActivity call = pickUp(open(IncomingCallActivity.class, shadowOf(app()).getNextStartedActivity()), doctor);

        // The doctor's phone leaves the session without sending any message itself.
        doctor.session.disconnect();
        // The screen's own end message is stored, and the backend's reply to it reaches the screen.
        waitUntil(() -> callStatus(c, c.doctorToken).get("mTId").getAsInt() == 5);
        // The backend's reply must have reached the main looper first; the idle below then runs
        // its handler.
        waitUntil(CallTest::noReplyOnItsWay);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(ChatMessageActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        // null here means the room was started only once.
        assertNull(shadowOf(call).getNextStartedActivity());
        assertTrue(call.isFinishing() && !CallingActivity.callActive);
    }

    @Test
    public void j37_decliningAnIncomingVoiceCallStoresTheDecline() {
        Consultation c = activeConsultation();
        ring(c, 6);
        IncomingCallActivity ringing = open(IncomingCallActivity.class, shadowOf(app()).getNextStartedActivity());
        // On the ringing screen, the hang-up button declines the call.
        ringing.findViewById(R.id.btnHang).performClick();
        waitUntil(ringing::isFinishing);
        // 8 is the stored decline.
        assertEquals(8, callStatus(c, c.doctorToken).get("mTId").getAsInt());
    }

    @Test
    public void j37_anIncomingVideoCallNotAnsweredIn45SecondsStoresAMissedCall() {
        Consultation c = activeConsultation();
        ring(c, 7);
        IncomingCallActivity ringing = open(IncomingCallActivity.class, shadowOf(app()).getNextStartedActivity());
        // After 44 simulated seconds the call still rings, and the latest message is still the
        // request, type 7.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(44));
        assertEquals(7, callStatus(c, c.doctorToken).get("mTId").getAsInt());
        // The 45th second times the call out; the screen stores a missed call, type 13, and
        // closes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitUntil(ringing::isFinishing);
        assertEquals(13, callStatus(c, c.doctorToken).get("mTId").getAsInt());
    }

    // ---------------------------------------------------------------- helpers

    /** Ids and tokens of a consultation the doctor accepted; the patient is signed in on this phone. */
    private static final class Consultation {
        /**
         * Consultation id in the backend.
         */
        int id;
        /**
         * The doctor's id as a string, and the bearer tokens each side's requests use.
         */
        String doctorId, patientToken, doctorToken;
    }

    private static Consultation activeConsultation() {
        // The patient signs in last, so the app's session on this phone is the patient's; signIn
        // returns each email.
        String doctorEmail = signIn("doctor", null);
        String patientEmail = signIn("patient", null);
        Consultation c = new Consultation();
        c.doctorToken = backend().state().account(doctorEmail).token();
        c.patientToken = backend().state().account(patientEmail).token();
        c.doctorId = String.valueOf(backend().state().account(doctorEmail).id());
        // The patient asks the doctor for a consultation.
        call("POST", "consultations", c.patientToken, "{\"otherUserId\":\"" + c.doctorId + "\"}");
        // The first pending consultation is the one just created only if the doctor has no other
        // pending one.
        c.id = call("GET", "consultations?status=Pending", c.doctorToken, null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        // Making it active lets calls be started in its room.
        call("PUT", "consultations/" + c.id + "/status", c.doctorToken, "{\"status\":\"Active\"}");
        return c;
    }

    /** The app's start opens the active consultation's room (J28). */
    private static ActivityController<ChatMessageActivity> enterRoom() {
        PreferenceUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_new_user", false);
        // The splash launch intent starts the same way the app is opened from the launcher.
        MainActivity main = open(MainActivity.class, StartTest.launchSplash());
        // MainActivity opens the active consultation's room by itself, with a started intent.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), intent.getComponent().getClassName());
        // The room is built from that intent so it carries the consultation's extras.
        return Robolectric.buildActivity(ChatMessageActivity.class, intent).setup();
    }

    /** The room is singleTask: the call screen's intent comes back to the open room. */
    private static void returnToRoom(ActivityController<ChatMessageActivity> room, Intent intent) {
        assertEquals(ChatMessageActivity.class.getName(), intent.getComponent().getClassName());
        // newIntent and then resume, the order in which a singleTask activity receives a new
        // intent.
        room.newIntent(intent).resume();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The component is checked before building, so a wrong screen fails here with both class
        // names.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The doctor's phone starts a call (6 voice, 7 video) and joins its session; the push the
     * backend announces it with reaches this phone, in the foreground in the consultation's room.
     */
    private static Peer ring(Consultation c, int type) {
        // The returned room controller is not kept; only the room being open is needed.
        enterRoom();
        // Foreground with the room on top, the state in which the app handles a call push.
        inForeground(new ComponentName(app(), ChatMessageActivity.class));
        // chat/init with the call type returns the OpenTok session id and token for the doctor's
        // side.
        JsonObject session = call("POST", "chat/init", c.doctorToken, "{\"userId\":\"" + c.doctorId
                + "\",\"consultationId\":" + c.id + ",\"messageTypeId\":" + type + "}")
                .getAsJsonObject("data").getAsJsonObject("session");
        Peer doctor = new Peer(session.get("sessionId").getAsString(), session.get("token").getAsString());
        push(c);
        // The app starts the ringing screen through the application context, so the test watches
        // that context for a started activity.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return doctor;
    }

    /** The push the backend sends this phone about the consultation's latest call message arrives. */
    private static void push(Consultation c) {
        RemoteMessage.Builder push = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Each field of the latest call message becomes a data entry. Primitives keep their plain
        // text, so 7 becomes "7" and a string loses its quotes; objects and arrays go in as JSON
        // text.
        for (java.util.Map.Entry<String, JsonElement> e : callStatus(c, c.patientToken).entrySet()) {
            push.addData(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        // A fresh receiver service gets the message directly, as in BackgroundTest.
        Robolectric.buildService(FCMPushReceiver.class).create().get().onMessageReceived(push.build());
    }

    /**
     * No reply of the backend is on its way to the app: OkHttp names the thread that runs a call after
     * the call's server until the reply has been handed to the main looper.
     */
    private static boolean noReplyOnItsWay() {
        java.net.URI api = java.net.URI.create(backend().baseUrl());
        // The prefix is "OkHttp " followed by scheme, host, port and a slash, built from the
        // backend's base URL.
        String running = "OkHttp " + api.getScheme() + "://" + api.getHost() + ":" + api.getPort() + "/";
        // Scans every live thread; while any name starts with the prefix, a reply is still on its
        // way.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith(running));
    }

    /** Answers on the ringing screen: the call screen opens and both phones see each other's stream. */
    private static CallingActivity pickUp(IncomingCallActivity ringing, Peer doctor) {
        // The answer button needs the permissions, or the call screen would not start.
        grantCallPermissions();
        ringing.findViewById(R.id.btnAnswer).performClick();
        CallingActivity call = open(CallingActivity.class, shadowOf(ringing).getNextStartedActivity());
        // Both streams must be subscribed, and the ringing screen must have finished.
        waitUntil(() -> subscribers(call) == 1 && doctor.subscriber != null && ringing.isFinishing());
        return call;
    }

    /** The app's process is in the foreground with the given screen on top. */
    private static void inForeground(ComponentName top) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // Foreground importance, with the app's package in the process's package list.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        process.pkgList = new String[]{app().getPackageName()};
        shadowOf(app().getSystemService(ActivityManager.class)).setProcesses(java.util.Collections.singletonList(process));
        onTop(top);
    }

    /** The task list the system reports: the given activity on top. */
    private static void onTop(ComponentName top) {
        // Top and base are the same, so the task holds just this one screen as far as the app can
        // tell.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        task.baseActivity = top;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(java.util.Collections.singletonList(task));
    }

    private static void grantCallPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // Camera, microphone and phone state, the three the call screens ask for.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** The callee's phone answers the call the backend announced: accept message, then it joins. */
    private static Peer answer(Consultation c, int requestType, int acceptType) {
        // The app stores its call request asynchronously, so the test waits until the backend has
        // a call message.
        waitUntil(() -> callStatus(c, c.doctorToken).has("mTId"));
        JsonObject push = callStatus(c, c.doctorToken);
        assertEquals(requestType, push.get("mTId").getAsInt());
        // Accepts with acceptType in the chat session "csId" of the request.
        call("POST", "chat/" + push.get("csId").getAsInt() + "/messages", c.doctorToken,
                "{\"message\":\"\",\"messageTypeId\":" + acceptType + ",\"consultationId\":" + c.id
                        + ",\"chatSessionId\":" + push.get("csId").getAsInt() + ",\"userId\":\"" + c.doctorId + "\"}");
        // "tsId" and "token" are the session and token of the app's call, so the doctor joins the
        // same session.
        return new Peer(push.get("tsId").getAsString(), push.get("token").getAsString());
    }

    private static void hangUp(CallingActivity call) {
        call.findViewById(R.id.btnHang).performClick();
        // Waits for both the call flag being cleared and the screen starting its next activity.
        waitUntil(() -> !CallingActivity.callActive && shadowOf(call).peekNextStartedActivity() != null);
    }

    private static int subscribers(CallingActivity call) {
        // The tests count one child of this container as the one remote stream being shown.
        return ((FrameLayout) call.findViewById(R.id.subscriberContainer)).getChildCount();
    }

    private static String text(Activity a, int id) {
        return String.valueOf(((android.widget.TextView) a.findViewById(id)).getText());
    }

    /** What the backend announces about the consultation's latest call (the push's data). */
    private static JsonObject callStatus(Consultation c, String token) {
        // Asked with the token of whichever side is looking; the "data" object is the latest call
        // message's fields.
        JsonElement data = call("GET", "chat/call/" + c.id + "?chatSessionId=0", token, null).get("data");
        return data.getAsJsonObject();
    }

    /** Calls the backend as the given user's phone. */
    private static JsonObject call(String method, String path, String token, String json) {
        Reply reply = request(method, path, token, "application/json", json);
        // Any status from 400 up fails the test, with method, path and reply body in the message.
        assertTrue(method + " " + path + ": " + reply.body, reply.status < 400);
        return JsonParser.parseString(reply.body).getAsJsonObject();
    }

    /** The other party's phone in the call: its OpenTok client publishes and subscribes. */
    private static final class Peer implements Session.SessionListener {
        /**
         * The doctor's OpenTok session, which tests disconnect to make the doctor leave the call.
         */
        final Session session;
        /**
         * Set when the app's stream arrives; tests wait for it to be non-null.
         */
        Subscriber subscriber;
        /**
         * Set on receipt and cleared when the stream drops; tests wait for null after a hang-up.
         */
        Stream stream;

        Peer(String sessionId, String token) {
            // Joins the session id the backend handed out for this call.
            session = new Session.Builder(RuntimeEnvironment.getApplication(), "46293762", sessionId).build();
            session.setSessionListener(this);
            // Connecting is asynchronous; onConnected then publishes.
            session.connect(token);
        }

        @Override
        public void onConnected(Session s) {
            // Publishing its own stream gives the app a stream to subscribe to.
            s.publish(new Publisher.Builder(RuntimeEnvironment.getApplication()).build());
        }

        @Override
        public void onStreamReceived(Session s, Stream received) {
            stream = received;
            // Subscribing to the app's stream is what the helpers check through subscriber.
            subscriber = new Subscriber.Builder(RuntimeEnvironment.getApplication(), received).build();
            s.subscribe(subscriber);
        }

        @Override
        public void onDisconnected(Session s) {
        }

        @Override
        public void onStreamDropped(Session s, Stream dropped) {
            // The app's stream is gone, which the tests read as the app having left the call.
            stream = null;
        }

        @Override
        public void onError(Session s, OpentokError error) {
            // Any OpenTok error is turned into an assertion failure rather than ignored.
            throw new AssertionError(error.getMessage());
        }
    }
}
