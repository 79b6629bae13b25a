package com.tallevan.sehatkahani;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallevan.sehatkahani.service.ServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import com.google.gson.Gson;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.service.response.LoginResponse;
import com.tallevan.sehatkahani.session.PubNubManager;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppPreferences;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.backend.BackendServer;
import stubs.pubnub.PubNubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against one in-process backend stand-in, which the app's base URL
 * setting points at.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    private static BackendServer backend;

    protected static synchronized BackendServer backend() {
        if (backend == null) {
            // The build reserves the port and points the app's base URL setting at it.
            String url = System.getProperty(ServiceFactory.API_URL_PROPERTY);
            backend = BackendServer.start(url == null ? 0 : java.net.URI.create(url).getPort());
            System.setProperty(ServiceFactory.API_URL_PROPERTY, backend.baseUrl());
        }
        return backend;
    }

    /** The stand-in for PubNub's network; the app's PubNub origin setting points at it. */
    protected static final PubNubServer pubnub = PubNubServer.start();

    static {
        backend();
        System.setProperty(PubNubManager.ORIGIN_PROPERTY, pubnub.origin());
    }

    /** Each test starts with no PubNub client, as in a new process: the app keeps one per process. */
    @Before
    @After
    public void dropPubNubClient() throws Exception {
        java.lang.reflect.Field instance = PubNubManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object manager = instance.get(null);
        if (manager != null) {
            java.lang.reflect.Field client = PubNubManager.class.getDeclaredField("pubNub");
            client.setAccessible(true);
            ((com.pubnub.api.PubNub) client.get(manager)).destroy();
            instance.set(null, null);
        }
        // Likewise the local broadcast hub, which would still hold the receivers of earlier tests' screens.
        java.lang.reflect.Field hub = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        hub.setAccessible(true);
        hub.set(null, null);
    }

    /**
     * The screens a test leaves showing are paused after it, as leaving them would: their timers
     * (the doctor status poller) stop instead of polling, with a later test's session or none,
     * into the tests that follow.
     */
    @After
    public void pauseScreensLeftShowing() {
        for (Activity activity : new java.util.ArrayList<>(androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
                .getInstance().getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED))) {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
    }

    /** Starts the content providers that the libraries' manifests declare, as the host would. */
    @Before
    public void startLibraryProviders() {
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                "com.sehatkahani.corp.app.firebaseinitprovider");
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "com.sehatkahani.corp.app.FacebookInitProvider");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.sehatkahani.corp.app.com.squareup.picasso");
    }

    private static final AtomicInteger users = new AtomicInteger();

    /** A new e-mail address, unique in this test run. */
    protected static String newEmail(String role) {
        return role + users.incrementAndGet() + "@example.com";
    }

    /**
     * A signed-in user with a created profile (the given profile fields, if any): the account is
     * made in the backend, then the app stores the login reply as LoginActivity does.
     */
    protected static String signIn(String role, Map<String, Object> profile) {
        String email = newEmail(role);
        backend().state().createAccount(email, "secret1", role, "Test", role.equals("doctor") ? "Doctor" : "Patient");
        backend().state().saveProfile(email, profile == null ? new java.util.HashMap<>() : profile);
        storeLogin(email);
        return email;
    }

    /** Signs the account in and stores the reply as LoginActivity does; returns the user's role. */
    protected static String storeLogin(String email) {
        LoginResponse login = new Gson().fromJson(post("auth/login",
                "{\"email\":\"" + email + "\",\"password\":\"secret1\",\"clientId\":\"1579700363202\"}"), LoginResponse.class);
        SessionManager.setToken(login.getAuthData().getToken());
        String role = login.getAuthData().getRole().getRole();
        AppPreferences.saveRole(role);
        SessionManager.getInstance().setLoginData(login, null);
        return role;
    }

    /** waitUntil, printing the screen when it times out. */
    protected static void await(Activity activity, java.util.function.BooleanSupplier condition) {
        try {
            waitUntil(condition);
        } catch (AssertionError e) {
            System.out.println(screen(activity));
            throw e;
        }
    }

    /** Stores this user's session and cached profile, as signing in and the splash do. */
    protected static void useSessionOf(String email) {
        String role = storeLogin(email);
        String profile = backend().state().profile(email).toString();
        if (role.equals("doctor")) AppPreferences.saveDoctorProfile(new Gson().fromJson(profile, DoctorData.class));
        else AppPreferences.savePatientProfile(new Gson().fromJson(profile, PatientData.class));
    }

    /** Posts JSON to the backend directly, as another device would; returns the reply body. */
    protected static String post(String path, String json) {
        return request("POST", path, null, "application/json", json).body;
    }

    /** A reply of the backend: its HTTP status and body. */
    protected static final class Reply {
        public final int status;
        public final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * Calls the backend directly, as another device would: with the token (if any) as the
     * Authorization header and the body (if any) of the given content type.
     */
    protected static Reply request(String method, String path, String token, String contentType, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend().baseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            if (token != null) connection.setRequestProperty("Authorization", token);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Reply(status, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, letting replies from the backend arrive. */
    protected static void waitUntil(java.util.function.BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting");
            shadowOf(android.os.Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen as text: each view's class and id with the text it shows, indented by depth. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        dump(activity.getWindow().getDecorView(), 1, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        for (int i = 0; i < depth; i++) out.append("  ");
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id without a resource name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), depth + 1, out);
        }
    }
}
