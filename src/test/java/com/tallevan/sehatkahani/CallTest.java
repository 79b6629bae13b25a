package com.tallevan.sehatkahani;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.opentok.android.Connection;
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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36, J37, J69: voice and video calls between a patient and a doctor in an active consultation. */
public class CallTest extends AppTestBase {

    /** The ring-back tone CallingActivity plays (raw resource 2131821026) is a one-second sound. */
    @Before
    public void ringBackTonePlays() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.sehatkahani.corp.app/raw/2131821026"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void j36_videoCallFromTheRoomIsAnsweredAndHangingUpStoresItsDurationAndReturnsToTheRoom() {
        Consultation c = activeConsultation();
        ChatMessageActivity room = enterRoom();
        grantCallPermissions();
        room.findViewById(R.id.videoLayout).performClick();

        CallingActivity call = open(CallingActivity.class, shadowOf(room).getNextStartedActivity());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Peer doctor = answer(c, 7, 4);
        for (int i = 0; i < 20; i++) shadowOf(android.os.Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("DEBUG active=" + CallingActivity.callActive + " token=" + com.tallevan.sehatkahani.device.SessionPreferences.getInstance().getSession().getToken()
                + " sid=" + com.tallevan.sehatkahani.device.SessionPreferences.getInstance().getSession().getSessionId()
                + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        System.out.println("DEBUG subs=" + subscribers(call) + " peer=" + doctor.subscriber + " " + screen(call));
        waitUntil(() -> subscribers(call) == 1 && doctor.subscriber != null);
        assertTrue(screen(call), doctor.stream.hasVideo());

        long talking = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - talking > 1200);
        call.findViewById(R.id.btnHang).performClick();
        waitUntil(() -> shadowOf(call).peekNextStartedActivity() != null);
        open(ChatMessageActivity.class, shadowOf(call).getNextStartedActivity());

        JsonObject end = callStatus(c, c.doctorToken);
        assertEquals(5, end.get("mTId").getAsInt());
        assertTrue(end.toString(), end.get("dur").getAsString().matches("00:00:0[1-9]"));
        waitUntil(() -> doctor.signals.contains("chat:" + end.get("mId").getAsInt()));
        assertTrue(call.isFinishing());
    }

    @Test
    public void j36_aVoiceCallRefusedForMissingPermissionsAsksForThemAndStartsOnceGranted() {
        Consultation c = activeConsultation();
        ChatMessageActivity room = enterRoom();
        room.findViewById(R.id.voiceLayout).performClick();

        assertEquals(101, shadowOf(room).getLastRequestedPermission().requestCode);
        assertTrue(java.util.Arrays.asList(shadowOf(room).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        assertEquals(null, shadowOf(room).peekNextStartedActivity());

        grantCallPermissions();
        room.onRequestPermissionsResult(101, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        Intent started = shadowOf(room).getNextStartedActivity();
        assertEquals("voice", started.getStringExtra("keyChatSessionFor").toLowerCase());
        CallingActivity call = open(CallingActivity.class, started);
        waitUntil(() -> callStatus(c, c.doctorToken).has("mTId"));
        assertEquals(6, callStatus(c, c.doctorToken).get("mTId").getAsInt());
        hangUp(call);
    }

    // ---------------------------------------------------------------- helpers

    /** Ids and tokens of a consultation the doctor accepted; the patient is signed in on this phone. */
    private static final class Consultation {
        int id;
        String patientId, doctorId, patientToken, doctorToken;
    }

    private static Consultation activeConsultation() {
        String doctorEmail = signIn("doctor", null);
        String patientEmail = signIn("patient", null);
        Consultation c = new Consultation();
        c.doctorToken = backend().state().account(doctorEmail).token();
        c.patientToken = backend().state().account(patientEmail).token();
        c.doctorId = String.valueOf(backend().state().account(doctorEmail).id());
        c.patientId = String.valueOf(backend().state().account(patientEmail).id());
        call("POST", "consultations", c.patientToken, "{\"otherUserId\":\"" + c.doctorId + "\"}");
        c.id = call("GET", "consultations?status=Pending", c.doctorToken, null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        call("PUT", "consultations/" + c.id + "/status", c.doctorToken, "{\"status\":\"Active\"}");
        return c;
    }

    /** The app's start opens the active consultation's room (J28). */
    private static ChatMessageActivity enterRoom() {
        PreferenceUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_new_user", false);
        MainActivity main = open(MainActivity.class, StartTest.launchSplash());
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return open(ChatMessageActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void grantCallPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** The callee's phone answers the call the backend announced: accept message, then it joins. */
    private static Peer answer(Consultation c, int requestType, int acceptType) {
        waitUntil(() -> callStatus(c, c.doctorToken).has("mTId"));
        JsonObject push = callStatus(c, c.doctorToken);
        assertEquals(requestType, push.get("mTId").getAsInt());
        call("POST", "chat/" + push.get("csId").getAsInt() + "/messages", c.doctorToken,
                "{\"message\":\"\",\"messageTypeId\":" + acceptType + ",\"consultationId\":" + c.id
                        + ",\"chatSessionId\":" + push.get("csId").getAsInt() + ",\"userId\":\"" + c.doctorId + "\"}");
        return new Peer(push.get("tsId").getAsString(), push.get("token").getAsString());
    }

    private static void hangUp(CallingActivity call) {
        call.findViewById(R.id.btnHang).performClick();
        waitUntil(() -> !CallingActivity.callActive && shadowOf(call).peekNextStartedActivity() != null);
    }

    private static int subscribers(CallingActivity call) {
        return ((FrameLayout) call.findViewById(R.id.subscriberContainer)).getChildCount();
    }

    private static String text(Activity a, int id) {
        return String.valueOf(((android.widget.TextView) a.findViewById(id)).getText());
    }

    /** What the backend announces about the consultation's latest call (the push's data). */
    private static JsonObject callStatus(Consultation c, String token) {
        JsonElement data = call("GET", "chat/call/" + c.id + "?chatSessionId=0", token, null).get("data");
        return data.getAsJsonObject();
    }

    /** Calls the backend as the given user's phone. */
    private static JsonObject call(String method, String path, String token, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend().baseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", token);
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(method + " " + path + ": " + body, status < 400);
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The other party's phone in the call: its OpenTok client publishes and subscribes. */
    private static final class Peer implements Session.SessionListener, Session.SignalListener {
        final Session session;
        final List<String> signals = new ArrayList<>();
        Subscriber subscriber;
        Stream stream;

        Peer(String sessionId, String token) {
            session = new Session.Builder(RuntimeEnvironment.getApplication(), "46293762", sessionId).build();
            session.setSessionListener(this);
            session.setSignalListener(this);
            session.connect(token);
        }

        @Override
        public void onConnected(Session s) {
            s.publish(new Publisher.Builder(RuntimeEnvironment.getApplication()).build());
        }

        @Override
        public void onStreamReceived(Session s, Stream received) {
            stream = received;
            subscriber = new Subscriber.Builder(RuntimeEnvironment.getApplication(), received).build();
            s.subscribe(subscriber);
        }

        @Override
        public void onSignalReceived(Session s, String type, String data, Connection from) {
            signals.add(type + ":" + data);
        }

        @Override
        public void onDisconnected(Session s) {
        }

        @Override
        public void onStreamDropped(Session s, Stream dropped) {
        }

        @Override
        public void onError(Session s, OpentokError error) {
            throw new AssertionError(error.getMessage());
        }
    }
}
