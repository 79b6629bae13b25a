/*
 * Robolectric tests of the launch path: launchSplash sets up the splash activity, waits until it
 * starts another screen and returns that intent, and open checks the intent targets the expected
 * class, builds that activity from it and prints its screen. Each test first sets up state (the
 * "is_new_user" preference, a signed-in session or disabled notifications) and then checks where
 * the splash routes. The preference stays set between launches within a test, so the order of
 * launches decides which screen is expected.
 */
package com.tallevan.sehatkahani;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.activities.LoginActivity;
import com.tallevan.sehatkahani.activities.OnBoardingActivity;
import com.tallevan.sehatkahani.activities.SplashActivity;
import com.tenpearls.android.utilities.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.network.ApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J01-J03: the application, the splash's routing and the onboarding. */
public class StartTest extends AppTestBase {

    /** Launches the splash and waits for the screen it opens. */
    static Intent launchSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Peeking leaves the intent queued for getNextStartedActivity below, which removes it. The
        // wait covers a start that happens after setup returns.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails with both class names when the splash routed elsewhere. An implicit intent has no
        // component, so it would throw here instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume. Building it from the intent
        // hands it the splash's extras.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println(screen(activity));
        return activity;
    }

    @Test
    public void applicationStartsWithItsServicesPointedAtTheBackend() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SehatKahaniApplication);
        assertSame(app, SehatKahaniApplication.getInstance());
        // The API client must already be configured with the test backend's base URL once the
        // application exists.
        assertEquals(backend().baseUrl(), ApiClient.getInstance().getConfig().getAPIUrl());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The channel has to exist right after application start, under the id from
        // R.string.channel_id.
        assertNotNull(notifications.getNotificationChannel(app.getString(R.string.channel_id)));
    }

    @Test
    public void firstLaunchShowsOnboardingAndALaterOneWithoutTokenTheLogin() {
        open(OnBoardingActivity.class, launchSplash());
        assertNull("no rooted-phone dialog on a device with network", ShadowAlertDialog.getLatestAlertDialog());

        // Marks the user as returning. With no saved session, the next launch is expected to route
        // to login.
        PreferenceUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_new_user", false);
        open(LoginActivity.class, launchSplash());
    }

    @Test
    public void withNotificationsOffTheSplashSendsToTheSettingsAndGoesOnWhenTheUserComesBack() {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The shadow then reports notifications as disabled to the splash.
        shadowOf(notifications).setNotificationsEnabled(false);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The cast requires the splash to show an appcompat AlertDialog. A framework dialog would
        // fail it with ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.desc_error_permission_required),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        // Pausing and stopping stands for leaving the app for the settings screen. Restarting and
        // resuming is expected to make the splash recheck and carry on routing.
        controller.pause().stop();
        shadowOf(notifications).setNotificationsEnabled(true); // the user turns them on there and comes back
        controller.restart().resume();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        open(OnBoardingActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void launchWithASavedSessionLoadsTheProfileAndOpensTheMainScreen() {
        PreferenceUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_new_user", false);
        // Without the new-user flag and with a session from signIn, the splash is expected to open
        // the main screen.
        signIn("patient", null);
        open(com.tallevan.sehatkahani.activities.MainActivity.class, launchSplash());
    }

    @Test
    public void onboardingShowsItsSlidesAndContinueLeadsToLoginForGood() {
        OnBoardingActivity onboarding = open(OnBoardingActivity.class, launchSplash());
        String slides = screen(onboarding);
        // The screen text is the failure message, so a missing title shows what was rendered.
        assertTrue(slides, slides.contains(onboarding.getString(R.string.onboarding_title_1)));

        View next = onboarding.findViewById(R.id.btnContinue);
        next.performClick();
        // getNextStartedActivity removes the intent the Continue click started.
        open(LoginActivity.class, shadowOf(onboarding).getNextStartedActivity());
        // The default of true makes this fail if the click never stored the flag.
        assertFalse(PreferenceUtils.getBoolean(onboarding, "is_new_user", true));

        // A fresh launch after onboarding must skip it and go straight to login.
        open(LoginActivity.class, launchSplash());
    }
}
