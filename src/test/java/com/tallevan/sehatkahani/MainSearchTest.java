/*
 * Robolectric tests of the main screen, driven against the backend the base class provides and
 * checked through the views, started intents and fragment manager. Each test signs in, launches
 * through the splash into MainActivity and taps drawer items, tiles, dialogs and list rows, then
 * waits until the screen or the backend shows the expected result. The helpers create doctors
 * straight in the backend state, each with a unique generated name, and record each name's email
 * in a static map. That map later lets setOnline, doctorId and favourites find the account. The
 * controller field holds the activity launched last, so a test can pause and resume it.
 */
package com.tallevan.sehatkahani;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.activities.DoctorProfileInPagerActivity;
import com.tallevan.sehatkahani.adapters.DoctorSearchAdapter;
import com.tallevan.sehatkahani.entities.models.SearchDoctorData;
import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.activities.PastFamilyHistoryActivity;
import com.tallevan.sehatkahani.activities.SetScheduleActivity;
import com.tallevan.sehatkahani.activities.TermAndConditionActivity;
import com.tallevan.sehatkahani.fragments.CaseListFragment;
import com.tallevan.sehatkahani.fragments.CovidAssessmentFragment;
import com.tallevan.sehatkahani.fragments.DoctorSearchFragment;
import com.tallevan.sehatkahani.fragments.ForumFragment;
import com.tallevan.sehatkahani.fragments.NotificationsFragment;
import com.tallevan.sehatkahani.fragments.PendingConsultationsFragment;
import com.tallevan.sehatkahani.fragments.ProfileDetailFragment;
import com.tallevan.sehatkahani.fragments.SettingsFragment;
import com.tallevan.sehatkahani.fragments.UpcomingAppointmentsFragment;
import com.tallevan.sehatkahani.fragments.UpcomingConsultationFragment;
import com.tenpearls.android.utilities.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22, J23, J59, J70: the main screen's drawer, the patient home and the doctor search. */
public class MainSearchTest extends AppTestBase {
    /**
     * Feeds newDoctor's unique last names. Each call reads the counter for the letter and then
     * increments it for the digits, so the first doctor is Doca00001 and the second Docb00002.
     */
    private static final AtomicInteger names = new AtomicInteger();
    /**
     * Maps a doctor's full name ("Dr Doca00001") to the email of its account. It is static, so it
     * also keeps doctors from earlier tests, and emailOf gives null for any name newDoctor did not
     * create.
     */
    private static final Map<String, String> emails = new HashMap<>();
    /**
     * Set by each launch and reused by the poller test to pause and resume the same activity; null
     * until a test launches.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Drop-downs select as on a device (the listener hears of a change on the next layout, and
     * only of a change). Robolectric's default calls the listener at once on every setSelection,
     * so the filter dialog's reset to the placeholder would call itself forever.
     */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Cleared after each test, so tests that run later in the same JVM get Robolectric's default
     * spinner behaviour again.
     */
    @After
    public void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ------------------------------------------------------------------ J22 drawer

    @Test
    public void patientDrawerShowsPatientItemsAndEachOpensItsScreen() {
        // A patient lands on the home fragment, with the presence switch hidden, unlike a doctor's
        // screen.
        MainActivity main = openMain("patient");
        // List equality checks order too, so this asserts the drawer's order as well as its set of
        // items; the message prints the actual list.
        assertEquals(visibleItems(main).toString(), List.of(R.id.nav_home, R.id.nav_my_appointments, R.id.nav_appointments,
                R.id.nav_consultations_request, R.id.nav_get_appointments, R.id.nav_forum, R.id.nav_covid_section,
                R.id.nav_profile, R.id.nav_past_family_history, R.id.nav_settings, R.id.nav_help, R.id.nav_feedback, R.id.nav_lab_pharmacy, R.id.nav_call_center,
                R.id.nav_blogs, R.id.nav_sign_out), visibleItems(main));
        assertEquals(View.GONE, main.findViewById(R.id.presenceSwitch).getVisibility());

        // Each check taps an item and waits for its fragment to have a view, so the next tap
        // starts from a settled screen.
        opensFragment(main, R.id.nav_appointments, CaseListFragment.class);
        opensFragment(main, R.id.nav_consultations_request, UpcomingConsultationFragment.class);
        opensFragment(main, R.id.nav_get_appointments, DoctorSearchFragment.class);
        opensFragment(main, R.id.nav_forum, ForumFragment.class);
        opensFragment(main, R.id.nav_covid_section, CovidAssessmentFragment.class);
        opensFragment(main, R.id.nav_profile, ProfileDetailFragment.class);
        opensFragment(main, R.id.nav_settings, SettingsFragment.class);
        // Home comes last among the fragments, which puts the patient's home back in place before
        // the activity checks.
        opensFragment(main, R.id.nav_home, UpcomingAppointmentsFragment.class);
        // Items that start an activity leave the current fragment in place; each check takes the
        // next started intent off the queue, so every tap must start exactly one.
        opensActivity(main, R.id.nav_past_family_history, PastFamilyHistoryActivity.class);
        opensActivity(main, R.id.nav_help, TermAndConditionActivity.class);
    }

    @Test
    public void doctorDrawerShowsDoctorItemsAndEachOpensItsScreen() {
        // A doctor's main screen asks to dismiss the keyguard; Robolectric's stand-in for an
        // unlocked one can't take the app's null callback, a locked one can.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // A doctor's first screen is the notifications fragment, reached from nav_my_appointments
        // as well.
        MainActivity main = openMain("doctor");
        assertTrue(content(main) instanceof NotificationsFragment);
        assertEquals(visibleItems(main).toString(), List.of(R.id.nav_my_appointments, R.id.nav_appointments,
                R.id.nav_pending_request, R.id.nav_forum, R.id.nav_profile, R.id.nav_set_schedule, R.id.nav_settings,
                R.id.nav_help, R.id.nav_feedback, R.id.nav_lab_pharmacy, R.id.nav_call_center, R.id.nav_blogs, R.id.nav_sign_out), visibleItems(main));
        // The presence switch is visible only on the doctor's screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.presenceSwitch).getVisibility());

        opensFragment(main, R.id.nav_pending_request, PendingConsultationsFragment.class);
        opensFragment(main, R.id.nav_appointments, CaseListFragment.class);
        opensFragment(main, R.id.nav_my_appointments, NotificationsFragment.class);
        opensActivity(main, R.id.nav_set_schedule, SetScheduleActivity.class);
        // For a doctor the profile item starts an activity, where for a patient it shows
        // ProfileDetailFragment.
        opensActivity(main, R.id.nav_profile, DoctorProfileInPagerActivity.class);
    }

    // ------------------------------------------------------------------ J22 patient home

    @Test
    public void patientHomeShowsNoNextAppointmentAndItsTilesOpenTheirScreens() {
        MainActivity main = openMain("patient");
        assertTrue(content(main) instanceof UpcomingAppointmentsFragment);
        View timer = main.findViewById(R.id.timer);
        // A new patient has no appointment, so the countdown timer should end up hidden once the
        // home screen has loaded.
        waitUntil(() -> timer.getVisibility() == View.GONE);

        // The appointment tile replaces the home fragment, so the test navigates home again before
        // using the next tile.
        click(main, R.id.btnAppointment);
        waitUntil(() -> content(main) instanceof CaseListFragment);
        navigate(main, R.id.nav_home, UpcomingAppointmentsFragment.class);

        click(main, R.id.btnMedicalHistory);
        assertStarted(main, PastFamilyHistoryActivity.class);
        // The support tile and the call-center item both dial the same number, which assertDialed
        // checks.
        click(main, R.id.btnSupportTeam);
        assertDialed(main);

        click(main, R.id.btnFindMyDoctor);
        // The find-doctor tile opens a dialog fragment rather than a new screen; the test waits
        // for its view and dismisses it so the later tiles are reachable.
        waitUntil(() -> searchDialog(main) != null && searchDialog(main).getView() != null);
        searchDialog(main).dismiss();

        click(main, R.id.btnConsultNow);
        waitUntil(() -> content(main) instanceof CovidAssessmentFragment);
        navigate(main, R.id.nav_home, UpcomingAppointmentsFragment.class);
        click(main, R.id.btnSettings);
        waitUntil(() -> content(main) instanceof SettingsFragment);
    }

    @Test
    public void homeSpecialityChipSearchesThatSpeciality() {
        // Two doctors of different specialities, so the test shows that the chip filters and does
        // not simply list everyone.
        String general = newDoctor("General Physician", false);
        String cardiologist = newDoctor("Cardiologist", false);
        MainActivity main = openMain("patient");
        // the lookups the chips need arrive with the home screen
        waitUntil(() -> {
            // The click is repeated inside the wait because a tap made before the lookups arrive
            // has no effect.
            click(main, R.id.general);
            return content(main) instanceof DoctorSearchFragment;
        });
        waitUntil(() -> listed(main).contains(general));
        // By the time the general physician is listed the results are in, so the cardiologist's
        // absence is meaningful.
        assertFalse(listed(main).contains(cardiologist));
    }

    // ------------------------------------------------------------------ J23 doctor search

    @Test
    public void searchByNameShowsTheMatchingDoctorsAndNoMatchShowsTheEmptyState() {
        String name = newDoctor("Cardiologist", false);
        MainActivity main = openSearch();
        EditText search = main.findViewById(R.id.etSearch);
        // The last name is unique to this doctor, so exactly this doctor's row should appear.
        search.setText(lastName(name));
        waitUntil(() -> screen(main).contains(name));

        // No name from newDoctor contains this text, since every generated last name begins with
        // "Doc".
        search.setText("Zzzzzz");
        TextView empty = main.findViewById(R.id.tvNotFound);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE && !screen(main).contains(name));
        assertEquals(main.getString(R.string.no_result_found), empty.getText().toString());
    }

    @Test
    public void filterDialogSearchesBySpecialityAndSymptomAndOnlineOnly() {
        // Two cardiologists that differ only in presence, plus a dermatologist who is online, so
        // the speciality filter and the online-only box can each be seen on its own.
        String cardiologistOnline = newDoctor("Cardiologist", true);
        String cardiologistOffline = newDoctor("Cardiologist", false);
        String dermatologist = newDoctor("Dermatologist", true);
        MainActivity main = openSearch();

        DialogFragment dialog = openFilterDialog(main);
        pick(dialog, R.id.specialty, "Cardiologist");
        clickIn(dialog, R.id.instantConsult);
        clickIn(dialog, R.id.appointment_details);
        clickIn(dialog, R.id.search);
        // Without the online-only box both cardiologists match, online and offline.
        waitUntil(() -> listed(main).contains(cardiologistOnline) && listed(main).contains(cardiologistOffline));
        assertFalse(listed(main).contains(dermatologist));

        ((CheckBox) main.findViewById(R.id.chkOnlineUser)).performClick();
        waitUntil(() -> listed(main).contains(cardiologistOnline) && !listed(main).contains(cardiologistOffline));
        ((CheckBox) main.findViewById(R.id.chkOnlineUser)).performClick();

        // Shortness of breath is treated by cardiologists (and general physicians), not dermatologists.
        dialog = openFilterDialog(main);
        // No speciality is picked here; the symptom alone must map to the matching specialities.
        pick(dialog, R.id.symptoms, "Shortness of Breath");
        clickIn(dialog, R.id.appointment_details);
        clickIn(dialog, R.id.search);
        waitUntil(() -> listed(main).contains(cardiologistOffline));
        assertFalse(listed(main).contains(dermatologist));
    }

    @Test
    public void favouriteAndUnfavouriteADoctorShowInTheFavouritesFilter() {
        String name = newDoctor("Dermatologist", false);
        // signIn returns the patient's email, which favourites later uses to read the backend's
        // list.
        String patient = signIn("patient", null);
        MainActivity main = openSearch(patient);
        EditText search = main.findViewById(R.id.etSearch);
        search.setText(lastName(name));
        waitUntil(() -> screen(main).contains(name));

        // The heart tap is checked against the backend, not against the icon, so the test proves
        // the request was sent.
        row(main, name).findViewById(R.id.ivFav).performClick();
        waitUntil(() -> favourites(patient).contains(doctorId(name)));

        DialogFragment dialog = openFilterDialog(main);
        // The favourites filter should now list the doctor without any text typed.
        clickIn(dialog, R.id.favoriteDoc);
        waitUntil(() -> screen(main).contains(name));

        // A second tap on the same heart removes the favourite, and the filter then shows the
        // empty state.
        row(main, name).findViewById(R.id.ivFav).performClick();
        waitUntil(() -> !favourites(patient).contains(doctorId(name)));
        dialog = openFilterDialog(main);
        clickIn(dialog, R.id.favoriteDoc);
        TextView empty = main.findViewById(R.id.tvNotFound);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE && !screen(main).contains(name));
    }

    // ------------------------------------------------------------------ J70 status poller

    @Test
    public void statusPollerUpdatesADoctorsOnlineMark() {
        String name = newDoctor("Pediatrician", false);
        MainActivity main = openSearch();
        ((EditText) main.findViewById(R.id.etSearch)).setText(lastName(name));
        waitUntil(() -> screen(main).contains(name));
        TextView status = row(main, name).findViewById(R.id.tvStatus);
        // A new doctor is offline until setOnline is called.
        assertEquals(main.getString(R.string.offline), status.getText().toString());

        // Only the backend changes here; the row still says offline until the next poll.
        setOnline(name, true);
        // The poller polls when the screen comes back and every 30 s after.
        controller.pause().resume();
        waitUntil(() -> main.getString(R.string.online).contentEquals(
                ((TextView) row(main, name).findViewById(R.id.tvStatus)).getText()));

        // With "online only" ticked the poll carries the search, so a doctor who comes online joins the list.
        ((CheckBox) main.findViewById(R.id.chkOnlineUser)).performClick();
        ((EditText) main.findViewById(R.id.etSearch)).setText("Doc");
        waitUntil(() -> listed(main).contains(name));
        // This doctor did not exist when the search ran, so only a poll that repeats the search
        // can add them to the list.
        String later = newDoctor("Pediatrician", true);
        controller.pause().resume();
        waitUntil(() -> listed(main).contains(later));
    }

    // ------------------------------------------------------------------ J59 customer care, blog

    @Test
    public void customerCareDialsAndBlogsOpenInTheBrowser() {
        MainActivity main = openMain("patient");
        select(main, R.id.nav_call_center);
        assertDialed(main);
        select(main, R.id.nav_blogs);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.blog-site.example/", browser.getDataString());
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in, launches the app as the user would and returns the main screen it reaches. */
    private MainActivity openMain(String role) {
        // The role picks the account type; the drawer and the first screen both depend on it.
        signIn(role, null);
        return launch();
    }

    private MainActivity launch() {
        // The user is marked as not new before the splash runs; the next assertion checks that the
        // splash then routes to the main screen.
        PreferenceUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_new_user", false);
        Intent next = StartTest.launchSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the splash's intent, and
        // the controller is kept for later lifecycle calls.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        // Waits for the full-screen progress view to hide, after which the first loads have
        // finished.
        waitUntil(() -> main.findViewById(R.id.flFullScreenProgresbar).getVisibility() != View.VISIBLE);
        return main;
    }

    private MainActivity openSearch() {
        // Signs in a fresh patient and passes the email on.
        return openSearch(signIn("patient", null));
    }

    /** The signed-in patient's doctor search, from the drawer. */
    private MainActivity openSearch(String patient) {
        // Launch uses whichever account the last signIn saved.
        MainActivity main = launch();
        navigate(main, R.id.nav_get_appointments, DoctorSearchFragment.class);
        return main;
    }

    /** A doctor with a completed profile of one speciality; returns the doctor's unique full name. */
    private static String newDoctor(String speciality, boolean online) {
        // The letter cycles through a to z and the number is at least five digits wide, so the
        // first 99999 names are nine characters long, for example Doca00001.
        String last = String.format("Doc%c%05d", (char) ('a' + names.get() % 26), names.incrementAndGet());
        String email = newEmail("doctor");
        emails.put("Dr " + last, email);
        // The password "secret1" is the one setOnline logs in with.
        backend().state().createAccount(email, "secret1", "doctor", "Dr", last);
        Map<String, Object> profile = new HashMap<>();
        // The speciality ids go in as a JSON array string with one id, for example "[4]" when the
        // lookup id is 4.
        profile.put("specialityIds", "[" + lookupId("speciality", speciality) + "]");
        backend().state().saveProfile(email, profile);
        // A doctor is online only after logging in and posting a status, which setOnline does.
        if (online) setOnline("Dr " + last, true);
        return "Dr " + last;
    }

    /** The doctor's last name: 9 characters, which the search box searches for as typed. */
    private static String lastName(String doctorName) {
        // Strips the "Dr " prefix: "Dr Doca00001" gives "Doca00001".
        return doctorName.substring("Dr ".length());
    }

    /**
     * Sets presence through the HTTP API, as the app would, rather than in the backend state.
     */
    private static void setOnline(String doctorName, boolean online) {
        String email = emailOf(doctorName);
        // Logs in as the doctor to get a token; emailOf must know the name, which holds for
        // doctors made by newDoctor.
        String token = JsonParser.parseString(post("auth/login", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}"))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        // The boolean is joined into the JSON as true or false; the device id is a fixed
        // placeholder.
        call("POST", "auth/user-status", token, "{\"deviceId\":\"d\",\"online\":" + online + "}");
    }

    private static String emailOf(String doctorName) {
        return emails.get(doctorName);
    }

    private static String doctorId(String doctorName) {
        // The id is turned into a string so that it can be compared with the ids favourites
        // returns.
        return String.valueOf(backend().state().account(emailOf(doctorName)).id());
    }

    /**
     * Scans the public lookups of one type for an exact value match and returns its id.
     */
    private static long lookupId(String type, String value) {
        for (JsonElement e : JsonParser.parseString(call("GET", "lookups?type=" + type, null, null))
                .getAsJsonObject().getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("value").getAsString().equals(value)) return e.getAsJsonObject().get("id").getAsLong();
        }
        // A value missing from the lookups fails the test with that value as the message.
        throw new AssertionError(value);
    }

    /** The ids of the patient's favourite doctors, as the backend answers them. */
    private static List<String> favourites(String patientEmail) {
        // Uses the patient's stored token, so the answer is that patient's favourites only.
        String token = backend().state().account(patientEmail).token();
        // limit=100 means that only the first hundred favourites are seen.
        JsonArray list = JsonParser.parseString(call("GET", "doctors?favDoctor=true&limit=100", token, null))
                .getAsJsonObject().getAsJsonArray("data");
        List<String> ids = new ArrayList<>();
        for (JsonElement e : list) ids.add(e.getAsJsonObject().get("id").getAsString());
        return ids;
    }

    private static String call(String method, String path, String token, String json) {
        // Sends the body as JSON, or no body when json is null, and returns only the response
        // body.
        return request(method, path, token, "application/json", json).body;
    }

    /**
     * Visible drawer items in menu order, taken only from the top level of the menu.
     */
    private static List<Integer> visibleItems(MainActivity main) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The version row is skipped because it appears in the menu but is not a destination.
            if (item.isVisible() && item.getItemId() != R.id.versionLayout) ids.add(item.getItemId());
        }
        return ids;
    }

    /** Taps a drawer item. */
    private static void select(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // performIdentifierAction runs the same listener a tap would; idling the main looper then
        // runs the work it posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void navigate(MainActivity main, int itemId, Class<? extends Fragment> screen) {
        select(main, itemId);
        // Both checks are needed: the fragment can be attached before its view exists, and tests
        // then look up views inside it.
        waitUntil(() -> screen.isInstance(content(main)) && content(main).getView() != null);
    }

    private static void opensFragment(MainActivity main, int itemId, Class<? extends Fragment> screen) {
        // Opening a fragment is the same as navigating to it; the separate name pairs with
        // opensActivity.
        navigate(main, itemId, screen);
    }

    private static void opensActivity(MainActivity main, int itemId, Class<? extends Activity> screen) {
        select(main, itemId);
        assertStarted(main, screen);
    }

    private static void assertStarted(MainActivity main, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent from the queue and gives null when none is
        // left; the class name becomes the failure message.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(screen.getSimpleName(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    private static void assertDialed(MainActivity main) {
        // Dialing uses ACTION_DIAL, which opens the dialer without placing the call.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The fixed test number the app dials for support and the call center.
        assertEquals("tel:00000000000", dial.getDataString());
    }

    private static Fragment content(MainActivity main) {
        // The fragment currently shown in the main content frame, or null if none has been added.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static boolean click(MainActivity main, int viewId) {
        // Returns whether a click listener ran; idling afterwards lets the posted fragment changes
        // complete.
        boolean clicked = main.findViewById(viewId).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return clicked;
    }

    private static DialogFragment searchDialog(MainActivity main) {
        // The find-doctor dialog and the filter dialog both use the "dialog" tag, so this finds
        // whichever was shown last.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Taps the toolbar's Filter button and waits for the filter dialog (its lookups load first). */
    private static DialogFragment openFilterDialog(MainActivity main) {
        // The Filter button is found by its text anywhere inside the toolbar; if it is missing,
        // the screen's text becomes the failure message.
        View filter = find(main.findViewById(R.id.toolbar), "Filter");
        assertNotNull(screen(main), filter);
        // The previous dialog stays registered under the same tag, so the wait must see a
        // different instance or it would return the old one at once.
        DialogFragment old = searchDialog(main);
        filter.performClick();
        waitUntil(() -> searchDialog(main) != null && searchDialog(main) != old && searchDialog(main).getView() != null);
        return searchDialog(main);
    }

    private static void clickIn(DialogFragment dialog, int viewId) {
        dialog.getView().findViewById(viewId).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks an entry of one of the dialog's drop-downs. */
    private static void pick(DialogFragment dialog, int spinnerId, String value) {
        // Items are matched by the exact text of their toString; the first match wins.
        Spinner spinner = dialog.getView().findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value)) {
                // With real spinner selection the listener runs on the next layout, which idling
                // the looper drives.
                spinner.setSelection(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // A value not in the drop-down fails the test with that value as the message.
        throw new AssertionError(value);
    }

    /** The names in the result list (the rows the user can scroll through). */
    private static List<String> listed(MainActivity main) {
        List<String> shown = new ArrayList<>();
        RecyclerView list = main.findViewById(R.id.rvDoctors);
        // Reads the adapter's items rather than the bound rows, so doctors scrolled out of view
        // still count.
        for (SearchDoctorData doctor : ((DoctorSearchAdapter) list.getAdapter()).items) shown.add(doctor.getFullName());
        return shown;
    }

    /** The result row showing this doctor's name. */
    private static View row(MainActivity main, String name) {
        // Finds the text view showing the name inside the list and fails if no row shows it.
        View label = find(main.findViewById(R.id.rvDoctors), name);
        assertNotNull(name, label);
        View v = label;
        while (((View) v.getParent()).getId() != R.id.rvDoctors) v = (View) v.getParent();
        return v;
    }

    private static View find(View root, String text) {
        // contentEquals compares the characters whatever the text's type, so styled text matches
        // too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth-first in child order; the first matching view is returned, and null when
                // none matches.
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
