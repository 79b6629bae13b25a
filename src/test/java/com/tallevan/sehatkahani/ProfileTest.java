/*
 * Exercises the profile screens under Robolectric against the test backend: completing a new
 * profile, viewing and editing your own, opening other users' public profiles, and a doctor's
 * career information. Accounts and profiles are seeded through backend().state(), and screens are
 * opened from the splash or from explicit intents via StartTest. Forms are driven by a few
 * helpers. type sets the text of a TextInputLayout. choose taps a picker field and clicks the
 * matching row of its list dialog. pickPhoto writes a small PNG and runs the gallery picker and
 * crop activities by hand through forward, feeding their results back. Each test then checks both
 * what the screen shows and the profile JSON the backend stored.
 */
package com.tallevan.sehatkahani;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sehatkahani.corp.app.R;
import com.google.android.material.navigation.NavigationView;
import com.tallevan.sehatkahani.activities.CareerInformationActivity;
import com.tallevan.sehatkahani.activities.EditProfileActivity;
import com.tallevan.sehatkahani.activities.LoginActivity;
import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.activities.PatientPublicProfileActivity;
import com.tallevan.sehatkahani.activities.DoctorProfileInPagerActivity;
import com.tallevan.sehatkahani.activities.PublicProfileActivity;
import com.tallevan.sehatkahani.entities.models.SearchDoctorData;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.activities.ProfileActivity;
import com.tallevan.sehatkahani.components.EditTextBoxView;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.components.nachos.NachoTextView;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tenpearls.android.utilities.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.crosswall.photo.pick.PickPhotosActiviy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17-J21: profile completion, viewing, editing, public profiles and career information. */
public class ProfileTest extends AppTestBase {

    @Test
    public void newPatientCompletesTheProfileStepsAndReachesTheMainScreen() throws IOException {
        // The account exists but has no profile, so the splash is expected to lead to
        // ProfileActivity.
        String email = signInWithoutProfile("patient");
        ProfileActivity profile = StartTest.open(ProfileActivity.class, StartTest.launchSplash());

        type(profile, R.id.tilFirstName, "Ayesha");
        type(profile, R.id.tilLastName, "Khan");
        profile.findViewById(R.id.tilDateOfBirth).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The half-year margin keeps the age at exactly 30 whatever today's date is; the main
        // screen's age box is checked for "30" below.
        java.time.LocalDate born = java.time.LocalDate.now().minusYears(30).minusMonths(6); // 30 years old
        // DatePicker months run from 0, so LocalDate's 1-based month is lowered by one, e.g. March
        // 3 becomes 2.
        date.updateDate(born.getYear(), born.getMonthValue() - 1, born.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose(profile, R.id.etbGender, "Female");
        choose(profile, R.id.etbMaritalStatus, "Married");
        choose(profile, R.id.etbBloodGroup, "B+");
        choose(profile, R.id.etbHeightFeet, "5");
        choose(profile, R.id.etbHeightInches, "4");
        ((EditTextBoxView) profile.findViewById(R.id.etbWeight)).setValue("60");
        choose(profile, R.id.tilCompanyName, "Metro Logistics");
        type(profile, R.id.tilEmployeeID, "EMP-7");
        type(profile, R.id.tilNIC, "4210112345671");
        pickPhoto(profile);
        // The first press moves to the address page; the second press, after that page is filled,
        // submits the profile.
        profile.findViewById(R.id.btnPatNext).performClick();

        choose(profile, R.id.etbCountry, "Pakistan");
        choose(profile, R.id.etbState, "Sindh");
        type(profile, R.id.tilPhoneNumber, "03001234567");
        type(profile, R.id.tilEmergencyPhoneNumber, "03007654321");
        type(profile, R.id.tilCity, "Karachi");
        type(profile, R.id.tilAddress, "12 Clifton Road");
        profile.findViewById(R.id.btnPatNext).performClick();

        // The submission is complete once the profile screen has recorded its next start, which is
        // then opened as MainActivity.
        waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        MainActivity main = StartTest.open(MainActivity.class, shadowOf(profile).getNextStartedActivity());
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        waitUntil(() -> main.findViewById(R.id.iAge) != null);
        assertEquals("30", ((TextView) main.findViewById(R.id.iAge).findViewById(R.id.tvBoxValue)).getText().toString());
        JsonObject stored = backend().state().profile(email);
        assertEquals("Ayesha", stored.get("firstName").getAsString());
        assertEquals("Female", stored.getAsJsonObject("gender").get("value").getAsString());
        assertEquals("Metro Logistics", stored.getAsJsonObject("company").get("name").getAsString());
        assertEquals("Sindh", stored.getAsJsonObject("state").get("value").getAsString());
        assertEquals("03007654321", stored.get("emergencyPhone").getAsString());
        assertTrue(stored.toString(), stored.has("photo"));
        // Besides the fields sent, the backend stores status id 540 with value "Active" for the
        // completed profile.
        assertEquals(540, stored.getAsJsonObject("status").get("id").getAsLong());
        assertEquals("Active", stored.getAsJsonObject("status").get("value").getAsString());
        assertTrue(backend().state().account(email).profileCreated());
    }

    @Test
    public void newDoctorIsRefusedAnEmptyRequiredFieldThenCompletesAllThreePages() {
        String email = signInWithoutProfile("doctor");
        // The controller is kept so that window focus can be sent to the activity later on.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, StartTest.launchSplash()).setup();
        ProfileActivity profile = controller.get();
        ViewPager pages = profile.findViewById(R.id.vpProfilePages);

        // With page one empty, Next keeps the pager on page 0 and puts an error on the date of
        // birth field.
        profile.findViewById(R.id.btnNext).performClick();
        assertEquals(0, pages.getCurrentItem());
        assertTrue(screen(profile), ((TextInputLayout) profile.findViewById(R.id.tilDateOfBirth)).getError() != null);

        type(profile, R.id.tilFirstName, "Imran");
        type(profile, R.id.tilLastName, "Qureshi");
        profile.findViewById(R.id.tilDateOfBirth).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose(profile, R.id.etbGender, "Male");
        choose(profile, R.id.etbMaritalStatus, "Single");
        type(profile, R.id.tilPMDCNo, "PMDC-5521");
        profile.findViewById(R.id.btnNext).performClick();
        assertEquals(1, pages.getCurrentItem());

        choose(profile, R.id.etbCountry, "Pakistan");
        choose(profile, R.id.etbState, "Punjab");
        type(profile, R.id.tilPhoneNumber, "03211234567");
        type(profile, R.id.tilCity, "Lahore");
        type(profile, R.id.tilAddress, "5 Mall Road");
        profile.findViewById(R.id.btnNext).performClick();
        assertEquals(2, pages.getCurrentItem());

        NachoTextView specialities = (NachoTextView) ((TextInputLayout) profile.findViewById(R.id.tilSpecialities)).getEditText();
        // Focusing the field is what the test waits on for the adapter to be set.
        specialities.requestFocus();
        waitUntil(() -> specialities.getAdapter() != null);
        controller.windowFocusChanged(true); // back from the list dialogs
        // The text "Card" with the cursor at its end (index 4), plus the shown dropdown, mimics
        // typing before a suggestion is committed.
        specialities.setText("Card");
        specialities.setSelection(4);
        specialities.showDropDown();
        specialities.onCommitCompletion(new android.view.inputmethod.CompletionInfo(0, 1, null)); // Cardiologist
        // The trailing newline ends the qualification token before the fee is typed.
        type(profile, R.id.tilQualifications, "MBBS\n");
        type(profile, R.id.tilFeeAmount, "1500");
        profile.findViewById(R.id.btnNext).performClick();

        waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // The phone is set as locked before the main screen opens, as the doctor's main screen
        // asks to show over the lock screen.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.KeyguardManager.class)).setKeyguardLocked(true);
        StartTest.open(MainActivity.class, shadowOf(profile).getNextStartedActivity());
        JsonObject stored = backend().state().profile(email);
        assertEquals("Imran", stored.get("firstName").getAsString());
        assertEquals("Punjab", stored.getAsJsonObject("state").get("value").getAsString());
        assertTrue(stored.toString(), stored.get("doctorSpecialities").toString().contains("Cardiologist"));
        assertTrue(stored.toString(), stored.get("doctorQualifications").toString().contains("MBBS"));
        assertTrue(backend().state().account(email).profileCreated());
    }

    @Test
    public void patientWhoseEmployerDisabledThemIsToldSoAndLoggedOut() {
        String email = signInWithoutProfile("patient");
        // The seeded profile stores status "541" and isProfileCreated "false" before the app
        // starts.
        Map<String, Object> disabled = new HashMap<>();
        disabled.put("status", "541");
        disabled.put("isProfileCreated", "false");
        backend().state().saveProfile(email, disabled); // as an admin would
        ProfileActivity profile = StartTest.open(ProfileActivity.class, StartTest.launchSplash());

        profile.findViewById(R.id.btnSkip).performClick();
        Dialog skip = ShadowDialog.getLatestDialog();
        ((AlertDialog) skip).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends when a dialog other than the skip confirmation is showing, i.e. the
        // refusal message.
        waitUntil(() -> ShadowDialog.getLatestDialog() != skip);
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.message_employee_disable),
                ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the logout finish, so the LoginActivity start and the empty
        // token are both in place for the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(android.text.TextUtils.isEmpty(SessionManager.getToken()));
    }

    @Test
    public void patientOpensTheirOwnProfileFromTheDrawerHeader() {
        String email = signIn("patient", patientProfile());
        MainActivity main = openOwnProfile();
        String screen = screen(main);
        // These are the seeded patientProfile values; "CNIC: ---" appears because the seed sets no
        // NIC.
        for (String shown : new String[]{"Sara Ali", "03001112222", email, "03009998888", "Female", "Married", "B+",
                "Employee ID: E-1", "CNIC: ---", "55 kg"}) {
            assertTrue(shown + " in\n" + screen, screen.contains(shown));
        }
    }

    @Test
    public void patientEditsBasicInformationWithAPhotoAndSeesTheChange() throws IOException {
        String email = signIn("patient", patientProfile());
        MainActivity main = openOwnProfile();
        EditProfileActivity edit = editProfile(main);
        // The edit screen opens with the stored first name already filled in.
        assertEquals("Sara", ((TextInputLayout) edit.findViewById(R.id.tilFirstName)).getText());

        type(edit, R.id.tilFirstName, "Sarah");
        pickPhoto(edit);
        edit.findViewById(R.id.btnEdit).performClick();
        // The edit screen finishes once the save completes, so the backend is read only after
        // that.
        waitUntil(edit::isFinishing);

        JsonObject stored = backend().state().profile(email);
        assertEquals("Sarah", stored.get("firstName").getAsString());
        assertTrue(stored.toString(), stored.has("photo"));
        assertEquals("Female", stored.getAsJsonObject("gender").get("value").getAsString());
        // The profile shown on the main screen updates to the new name without being reopened.
        assertTrue(screen(main), screen(main).contains("Sarah Ali"));
    }

    /** A gallery image named without an extension, as many phones name them, is uploaded all the same. */
    @Test
    public void patientChangesTheirPhotoToAnImageWhoseNameHasNoExtension() throws IOException {
        String email = signIn("patient", patientProfile());
        EditProfileActivity edit = editProfile(openOwnProfile());
        // The file is written under this bare name, so the picked path has no extension.
        pickPhoto(edit, "IMG_0001");
        edit.findViewById(R.id.btnEdit).performClick();
        waitUntil(edit::isFinishing);

        JsonObject stored = backend().state().profile(email);
        assertTrue(stored.toString(), stored.has("photo"));
    }

    @Test
    public void doctorOpensAPatientsPublicProfile() {
        String patient = signIn("patient", patientProfile());
        // The patient's backend id is captured before the doctor signs in and takes over the
        // session.
        String id = String.valueOf(backend().state().account(patient).id());
        String doctor = signIn("doctor", null);
        // The doctor's stored profile is saved into app preferences, so the screen opens with a
        // doctor's profile in place.
        AppPreferences.saveDoctorProfile(new Gson().fromJson(backend().state().profile(doctor), DoctorData.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientPublicProfileActivity.class)
                .putExtra("extraSearchPatientData", new Gson().fromJson("{\"id\":" + id + "}", PatientData.class));
        PatientPublicProfileActivity profile = Robolectric.buildActivity(PatientPublicProfileActivity.class, intent).setup().get();
        waitUntil(() -> screen(profile).contains("Sara Ali"));
        String screen = screen(profile);
        assertTrue(screen, screen.contains(patient) && screen.contains("B+"));
        // The photo edit icon is invisible on someone else's profile.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.ivEditProfilePic).getVisibility());

        // The patient opens the doctor's profile from the doctor's search row.
        useSessionOf(patient);
        String doctorId = String.valueOf(backend().state().account(doctor).id());
        SearchDoctorData row = null;
        // Up to 1000 doctors are scanned for the one whose id matches; row stays null if it is not
        // among them.
        for (com.google.gson.JsonElement d : com.google.gson.JsonParser.parseString(request("GET", "doctors?limit=1000",
                SessionManager.getToken(), null, null).body).getAsJsonObject().getAsJsonArray("data")) {
            if (d.getAsJsonObject().get("id").getAsString().equals(doctorId)) row = new Gson().fromJson(d, SearchDoctorData.class);
        }
        PublicProfileActivity search = StartTest.open(PublicProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PublicProfileActivity.class).putExtra("extraSearchDoctorData", row));
        // The search-row screen finishes after starting the pager, and that start is then opened.
        waitUntil(search::isFinishing);
        DoctorProfileInPagerActivity pager = StartTest.open(DoctorProfileInPagerActivity.class, shadowOf(search).getNextStartedActivity());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.btnConsultMe).getVisibility());
    }

    @Test
    public void doctorsCareerInformationShowsWhatWasSaved() {
        Map<String, Object> career = new HashMap<>();
        career.put("experienceYears", "7");
        career.put("experienceMonths", "3");
        // List fields are passed as JSON array strings.
        career.put("qualifications", "[\"MBBS\",\"FCPS\"]");
        career.put("hospitals", "[\"Aga Khan Hospital\"]");
        career.put("awards", "[\"Best Resident\"]");
        career.put("workAddress", "Clinic 4, Saddar");
        career.put("workPhone", "0213456789");
        String email = signIn("doctor", career);
        DoctorData doctor = new Gson().fromJson(backend().state().profile(email), DoctorData.class);
        AppPreferences.saveDoctorProfile(doctor);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CareerInformationActivity.class)
                .putExtra("extraProfileData", doctor);
        CareerInformationActivity activity = StartTest.open(CareerInformationActivity.class, intent);
        String screen = screen(activity);
        for (String shown : new String[]{"MBBS", "FCPS", "Aga Khan Hospital", "Best Resident", "Clinic 4, Saddar", "0213456789"}) {
            assertTrue(shown + " in\n" + screen, screen.contains(shown));
        }
        // Years and months are shown together in one phrase, e.g. 7 and 3 become "7 years 3
        // months".
        assertTrue(screen, screen.contains("7 years 3 months"));
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> patientProfile() {
        // Ids are passed as strings, the form the backend seeding takes.
        Map<String, Object> p = new HashMap<>();
        p.put("firstName", "Sara");
        p.put("lastName", "Ali");
        p.put("phone", "03001112222");
        p.put("emergencyPhone", "03009998888");
        p.put("genderId", "23");        // Female
        p.put("maritalStatusId", "34"); // Married
        p.put("bloodGroupId", "27");    // B+
        p.put("countryId", "1");
        p.put("stateId", "6");
        p.put("city", "Karachi");
        p.put("address1", "12 Clifton Road");
        p.put("companyId", "2");
        p.put("employeeId", "E-1");
        p.put("weight", "55");
        p.put("height", "160");
        p.put("dateOfBirth", "1990-1-1"); // as the app sends it
        return p;
    }

    /** Launches the app with the saved session and taps the drawer header, which opens the profile. */
    private static MainActivity openOwnProfile() {
        // The is_new_user preference is cleared so launching goes straight to the main screen's
        // flow.
        PreferenceUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_new_user", false);
        MainActivity main = StartTest.open(MainActivity.class, StartTest.launchSplash());
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        // The contact-details edit icon appearing marks the profile view as loaded.
        waitUntil(() -> main.findViewById(R.id.ivEditContactDetails) != null);
        return main;
    }

    /** Taps the profile's edit button and opens the edit screen it starts. */
    private static EditProfileActivity editProfile(MainActivity main) {
        main.findViewById(R.id.ivEditProfilePic).performClick();
        // The start is recorded in both the for-result list and the plain list; reading it from
        // each removes it from both, so later checks see only later starts.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        return StartTest.open(EditProfileActivity.class, started.intent);
    }

    /** A new account, signed in as LoginActivity would store it, that has no profile yet. */
    private static String signInWithoutProfile(String role) {
        // The same flag reset as in openOwnProfile, so the splash treats the user as returning.
        PreferenceUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_new_user", false);
        String email = newEmail(role);
        // Password "secret1", first name "Test" and last name "Doctor" or "Patient" by role; any
        // role other than "doctor" gets "Patient".
        backend().state().createAccount(email, "secret1", role, "Test", role.equals("doctor") ? "Doctor" : "Patient");
        // Stores the session as login would, without going through the login screen.
        storeLogin(email);
        return email;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextInputLayout) activity.findViewById(id)).getEditText().setText(text);
    }

    /** Taps a picker field, waits for its list dialog and taps the item with the given text. */
    private static void choose(Activity activity, int id, String item) {
        // The previous dialog is remembered so that the wait below can tell when the picker's new
        // dialog is showing.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(id).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // Rows are compared by the toString of each adapter item, and the first exact match is
        // clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                View row = list.getAdapter().getView(i, null, list);
                // The row view is built from the adapter so the click passes a real view with
                // position and id both set to i.
                list.performItemClick(row, i, i);
                // Idling lets the selection's posted work run before the next field is touched.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test at once when the picker does not offer the item.
        throw new AssertionError(item + " not offered");
    }

    /** Taps the photo, picks a gallery image through the picker and lets it be cropped. */
    private static void pickPhoto(Activity activity) throws IOException {
        pickPhoto(activity, "me.png");
    }

    /** The same, for a gallery image of the given file name. */
    private static void pickPhoto(Activity activity, String fileName) throws IOException {
        // Storage permission is granted up front so the picker flow runs without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = new File(activity.getCacheDir(), fileName);
        // A 40x30 solid red bitmap saved as PNG; PNG is lossless, so the quality argument of 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.ivProfilePic).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Taps the second entry of the options dialog; a null view is passed because only the
        // position and id are used.
        options.getListView().performItemClick(null, 1, 1); // Gallery
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The file's path is added to the picker's intent, so the started picker activity gets
        // this image.
        pick.intent.putExtra(PickPhotosActiviy.EXTRA_PICK_PATH, image.getPath());
        forward(activity, pick);
        // The crop starts only once the picker's result has been handed back, which is why it is
        // forwarded second.
        forward(activity, shadowOf(activity).getNextStartedActivityForResult()); // the crop
    }

    /** Runs the started activity and hands its result back to the app. */
    private static void forward(Activity activity, ShadowActivity.IntentForResult started) {
        shadowOf(activity).getNextStartedActivity(); // the same start, in the plain list
        // The target activity is built from the class named in the intent and fully set up, so it
        // can set its result before that result is read.
        Activity target = Robolectric.buildActivity(classOf(started.intent), started.intent).setup().get();
        // The target's result code and data are handed back as the result of the recorded start,
        // and the looper is then idled so the app can act on them.
        shadowOf(activity).receiveResult(started.intent, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // An unknown class name turns into an AssertionError, so the test fails rather than
            // throwing a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
