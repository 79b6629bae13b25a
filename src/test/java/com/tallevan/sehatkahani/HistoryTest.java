/*
 * Exercises a patient's past, family and lifestyle history screens and a doctor's consultation
 * room under Robolectric. Each tab's list is compared with what the backend returns for the same
 * path. A tab is a ViewPager page, and tab waits until the page shows its list or empty view and
 * its presenter's lookup fields are filled. add, choose, type and click then drive the dialog
 * fragment that page opens. crud runs the add, edit and delete cycle and returns the backend
 * record as it stood after the edit, which the tests check field by field. The main looper is
 * idled after taps so that posted work runs before assertions.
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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.activities.ChatMessageActivity;
import com.tallevan.sehatkahani.activities.LifestyleMedicationActivity;
import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.activities.MedicalLifestyleHistoryListActivity;
import com.tallevan.sehatkahani.activities.PastFamilyHistoryActivity;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.utils.AppPreferences;

import com.tallevan.sehatkahani.fragments.PastHistoryFragment;

import com.tallevan.sehatkahani.fragments.LifestyleHistoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

import me.crosswall.photo.pick.PickPhotosActiviy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J45, J46: a patient's medical and lifestyle history, and a doctor reading it in a consultation. */
public class HistoryTest extends AppTestBase {

    /** The room's two history panes are one shared instance each per process; each test is a new process. */
    @Before
    public void forgetSharedHistoryPanes() throws Exception {
        // Nulls the static field named "instance" on each pane class through reflection.
        // getDeclaredField throws if that field is absent, which fails every test at setup.
        for (Class<?> pane : new Class<?>[]{PastHistoryFragment.class, LifestyleHistoryFragment.class}) {
            java.lang.reflect.Field instance = pane.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void j45_patientAddsEditsAndDeletesAllergiesImmunizationsAndFamilyHistory() {
        String patient = signIn("patient", null);
        PastFamilyHistoryActivity history = Robolectric.buildActivity(PastFamilyHistoryActivity.class).setup().get();

        // Allergy: a required field left empty is refused by the dialog.
        Fragment allergies = tab(history, 0, "allergyLookups", "allergyReactionLookups");
        // add opens the dialog from the tab's fab and returns the dialog fragment now showing.
        DialogFragment add = add(history, allergies);
        choose(add, R.id.edtTxtAllergy, "Peanuts");
        type(add, R.id.tilTreatment, "Antihistamine");
        // Submitting without a reaction must show "Reaction is required" and leave the backend
        // empty.
        click(add, R.id.btn_updateAdd);
        assertTrue(text(add.getView()).contains("Reaction is required"));
        assertEquals(0, stored(patient, "allergies").size());
        choose(add, R.id.edtTxtReaction, "Rash");
        // Peanuts and Rash must both show in the row. The edit replaces the treatment with
        // "Epinephrine pen", which must then show.
        JsonObject allergy = crud(history, allergies, add, patient, "allergies", "Peanuts", "Rash",
                edit -> type(edit, R.id.tilTreatment, "Epinephrine pen"), "Epinephrine pen");
        // value reads the first lookupDetails entry of the named lookup object.
        assertEquals("Peanuts", value(allergy, "allergy"));
        assertEquals("Epinephrine pen", allergy.get("treatment").getAsString());

        // Immunization with a booster; the edit drops the booster.
        Fragment immunizations = tab(history, 2, "vaccinationLookups", "boosterLookups");
        add = add(history, immunizations);
        choose(add, R.id.edtTxtVaccination, "Polio");
        click(add, R.id.rbYes);
        choose(add, R.id.edtTxtBoosterType, "Second Dose");
        choose(add, R.id.edtTxtBooster, "2");
        JsonObject immunization = crud(history, immunizations, add, patient, "immunizations", "Polio", "Second Dose",
                edit -> click(edit, R.id.rbNo), "None");
        assertEquals("Polio", value(immunization, "vaccination"));
        assertFalse(immunization.has("booster"));

        // Family history.
        Fragment family = tab(history, 4, "diseaseLookups", "familyRelationLookups");
        add = add(history, family);
        choose(add, R.id.edtTxtDisease, "Diabetes");
        choose(add, R.id.edtTxtRelation, "Father");
        JsonObject relative = crud(history, family, add, patient, "family-disease-histories", "Diabetes", "Father",
                edit -> choose(edit, R.id.edtTxtRelation, "Mother"), "Mother");
        assertEquals("Mother", value(relative, "relation"));
        // The latest toast comes from crud's final delete.
        assertEquals("Family history deleted", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j45_aSavedDialogStillClosesWhenTheAppGoesToTheBackgroundWithinTheSecond() {
        String patient = signIn("patient", null);
        // The controller is kept so the activity's lifecycle can be driven below.
        ActivityController<PastFamilyHistoryActivity> controller = Robolectric.buildActivity(PastFamilyHistoryActivity.class).setup();
        Fragment immunizations = tab(controller.get(), 2, "vaccinationLookups", "boosterLookups");
        DialogFragment add = add(controller.get(), immunizations);
        choose(add, R.id.edtTxtVaccination, "Polio");
        click(add, R.id.rbNo);
        click(add, R.id.btn_updateAdd);
        // Waits until the backend holds the record and the dialog's loading overlay is hidden,
        // meaning the save has completed.
        waitUntil(() -> stored(patient, "immunizations").size() == 1 && !add.getView().findViewById(R.id.fl_loading).isShown());
        // The activity is stopped while two seconds of main-looper time pass, then resumed. The
        // saved dialog must no longer be added afterwards.
        controller.pause().stop();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(2, java.util.concurrent.TimeUnit.SECONDS);
        controller.start().resume();
        idle();
        assertFalse(add.isAdded());
    }

    @Test
    public void j45_surgicalTreatmentAndPastDiseaseUploadTheirAttachments() throws IOException {
        String patient = signIn("patient", null);
        PastFamilyHistoryActivity history = Robolectric.buildActivity(PastFamilyHistoryActivity.class).setup().get();

        Fragment surgeries = tab(history, 1, "surgeryLookups");
        DialogFragment add = add(history, surgeries);
        choose(add, R.id.edtTxtSurgical, "Appendectomy");
        type(add, R.id.tilReason, "Appendicitis");
        click(add, R.id.edtTxt_Date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2020, 2, 5) is 5 March 2020, shown in the row as
        // "05 Mar 2020".
        picker.updateDate(2020, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One image is attached before the first submit; the stored record must carry one
        // medicalFile.
        pickImage(history, add);
        JsonObject surgery = crud(history, surgeries, add, patient, "surgical-treatments/details", "Appendectomy", "05 Mar 2020",
                edit -> type(edit, R.id.tilReason, "Burst appendix"), "Burst appendix");
        assertEquals(1, surgery.getAsJsonArray("medicalFiles").size());

        Fragment diseases = tab(history, 3, "diseaseLookups");
        add = add(history, diseases);
        choose(add, R.id.edtTxtDisease, "Tuberculosis");
        click(add, R.id.rbYes);
        pickImage(history, add);
        JsonObject disease = crud(history, diseases, add, patient, "past-diseases/details", "Tuberculosis", "Yes",
                edit -> choose(edit, R.id.edtTxtDisease, "Asthma"), "Asthma");
        assertEquals(1, disease.getAsJsonArray("medicalFiles").size());
        assertEquals("true", disease.get("treatment").getAsString());
    }

    @Test
    public void j45_patientKeepsMedicationAndPhysicalAndSocialActivities() {
        String patient = signIn("patient", null);
        LifestyleMedicationActivity lifestyle = Robolectric.buildActivity(LifestyleMedicationActivity.class).setup().get();

        Fragment medications = tab(lifestyle, 0);
        DialogFragment add = add(lifestyle, medications);
        type(add, R.id.tilDrugName, "Metformin");
        type(add, R.id.tilDosage, "500 mg");
        // Submitting without comments must show "Comments is required".
        click(add, R.id.btn_updateAdd);
        assertTrue(text(add.getView()).contains("Comments is required"));
        type(add, R.id.tilComments, "After meals");
        JsonObject medication = crud(lifestyle, medications, add, patient, "medications", "Metformin", "500 mg",
                edit -> type(edit, R.id.tilDosage, "850 mg"), "850 mg");
        assertEquals("850 mg", medication.get("dosage").getAsString());

        // Tabs 1 and 2 map to types[i - 1], so tab 1 is "physical" and tab 2 "social". Names
        // Walking1 and Walking2 keep the rows apart.
        String[] types = {"physical", "social"};
        for (int i = 1; i <= 2; i++) {
            Fragment activities = tab(lifestyle, i);
            add = add(lifestyle, activities);
            type(add, R.id.tilActivityName, "Walking" + i);
            type(add, R.id.tilFrequency, "Daily");
            // The lifestyle path carries the type as a query parameter, so each tab's crud sees
            // only its own records.
            JsonObject activity = crud(lifestyle, activities, add, patient, "life-styles?type=" + types[i - 1], "Walking" + i, "Daily",
                    edit -> type(edit, R.id.tilFrequency, "Weekly"), "Weekly");
            assertEquals(types[i - 1], activity.get("type").getAsString());
        }
    }

    @Test
    public void j46_doctorInAConsultationSeesThePatientsHistoryAndOpensTheFullList() {
        String patient = signIn("patient", null);
        // Six entries, duplicates included. The full list at the end must show all six, so the
        // backend is expected to keep the duplicates.
        String[] allergies = {"Penicillin", "Peanuts", "Dust", "Pollen", "Penicillin", "Peanuts"};
        for (String name : allergies) {
            call("POST", "allergies", patient, "allergyId=" + lookupId("allergy", name)
                    + "&allergyReactionId=" + lookupId("allergyReaction", "Rash") + "&treatment=Avoid");
        }
        // Six medications, matching the "(6)" count the room must show.
        for (int i = 0; i < 6; i++) call("POST", "medications", patient, "drugName=Metformin&dosage=500%20mg&comments=After%20meals");
        ChatMessageActivity room = doctorRoomWith(patient);
        ((ViewPager) room.findViewById(R.id.viewpager)).setCurrentItem(5);
        idle();
        waitUntil(() -> screen(room).contains("Allergy (6)"));

        // The lifestyle side lists the medications; "View more" opens all of them.
        room.findViewById(R.id.btnLifeStyle).performClick();
        waitUntil(() -> screen(room).contains("Current Medication (6)"));
        clickText(room, "Current Medication (6)");
        // "View more" is looked for only after the list has been scrolled to its end.
        waitUntil(() -> scrolledToEnd(room.findViewById(R.id.recyclerViewMedication)) && screen(room).contains("View more"));
        clickText(room, "View more");
        MedicalLifestyleHistoryListActivity medications = Robolectric.buildActivity(MedicalLifestyleHistoryListActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().get();
        // The full list opened from the room must hold all six medications.
        waitUntil(() -> ((RecyclerView) medications.findViewById(R.id.recyclerViewMedication)).getAdapter().getItemCount() == 6);

        // "See all" of the allergies opens the full list for this patient.
        room.findViewById(R.id.btnMedication).performClick();
        waitUntil(() -> screen(room).contains("Allergy (6)"));
        clickText(room, "Allergy (6)");
        waitUntil(() -> scrolledToEnd(room.findViewById(R.id.recyclerViewMedication)) && screen(room).contains("View more"));
        clickText(room, "View more");
        Intent all = shadowOf(room).getNextStartedActivity();
        assertEquals(MedicalLifestyleHistoryListActivity.class.getName(), all.getComponent().getClassName());
        MedicalLifestyleHistoryListActivity list = Robolectric.buildActivity(MedicalLifestyleHistoryListActivity.class, all).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerViewMedication);
        // The row count must equal allergies.length, which is 6.
        waitUntil(() -> screen(list).contains("Penicillin") && rows.getAdapter().getItemCount() == allergies.length);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Submits the filled add dialog, then edits and deletes the new row as the user does, each
     * time checking the list the tab shows after its reload and what the backend keeps.
     */
    private static JsonObject crud(FragmentActivity activity, Fragment tab, DialogFragment add, String patient, String path,
                             String title, String detail, Consumer<DialogFragment> edit, String edited) {
        // Submitting must show the new row with its title and detail and close the dialog before
        // the backend is checked.
        click(add, R.id.btn_updateAdd);
        waitUntil(() -> rows(tab).contains(title) && rows(tab).contains(detail) && !add.isAdded());
        // Exactly one record is stored, so each call to crud starts from an empty tab.
        assertEquals(1, stored(patient, path).size());

        // The first row is edited; row reads child 0 only, which is why one record is required.
        row(tab, R.id.btnEdit).performClick();
        idle();
        // The edit dialog is found by scanning the fragment manager, since the tab opens it as a
        // new fragment.
        DialogFragment dialog = dialog(activity);
        edit.accept(dialog);
        click(dialog, R.id.btn_updateAdd);
        waitUntil(() -> rows(tab).contains(edited) && !dialog.isAdded());
        JsonArray kept = stored(patient, path);
        assertEquals(1, kept.size());

        // btnSelection is tapped on the same row before btnDelete.
        row(tab, R.id.btnSelection).performClick();
        idle();
        row(tab, R.id.btnDelete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The tab counts as reloaded once no rows show and its empty view is visible.
        waitUntil(() -> rows(tab).isEmpty() && tab.getView().findViewById(R.id.empty_view).isShown());
        assertEquals(0, stored(patient, path).size());
        // Returns the record read after the edit, since the backend holds nothing after the
        // delete.
        return kept.get(0).getAsJsonObject();
    }

    /** Shows a tab and waits until its list (and the lookups its dialogs offer) arrived. */
    private static Fragment tab(FragmentActivity activity, int index, String... lookups) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        idle();
        // The fragment returned here is the one whose view is read below.
        Fragment tab = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        // A tab is ready when its view exists, either its list or its empty view is shown, and
        // every named lookup field is filled.
        waitUntil(() -> tab.getView() != null && (tab.getView().findViewById(R.id.empty_view).isShown()
                || tab.getView().findViewById(R.id.recyclerViewSurgicalTreatment).isShown()) && loaded(tab, lookups));
        return tab;
    }

    /** Whether the tab's screen holds the lookup lists it loads (fields of the presenter). */
    private static boolean loaded(Fragment tab, String... lookups) {
        try {
            // The presenter field is declared on app.fragment.BaseFragment and read reflectively
            // from the tab.
            java.lang.reflect.Field p = app.fragment.BaseFragment.class.getDeclaredField("presenter");
            p.setAccessible(true);
            Object screen = p.get(tab);
            for (String name : lookups) {
                java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
                f.setAccessible(true);
                // Any null lookup field returns false, so a waitUntil around loaded keeps polling.
                if (f.get(screen) == null) return false;
            }
            return true;
        } catch (ReflectiveOperationException e) {
            // A missing field or access failure becomes an AssertionError, failing the test at
            // once.
            throw new AssertionError(e);
        }
    }

    /** Taps the tab's add button and returns the dialog it opens. */
    private static DialogFragment add(FragmentActivity activity, Fragment tab) {
        tab.getView().findViewById(R.id.fab).performClick();
        idle();
        return dialog(activity);
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        DialogFragment top = null;
        // The last added DialogFragment with a view wins, so the most recently opened dialog is
        // returned when the manager lists fragments in the order they were added.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded() && f.getView() != null) top = (DialogFragment) f;
        }
        if (top == null) throw new AssertionError("no dialog");
        return top;
    }

    /** The texts of the tab's list rows. */
    private static String rows(Fragment tab) {
        View list = tab.getView().findViewById(R.id.recyclerViewSurgicalTreatment);
        // A hidden list reads as "".
        return list.isShown() ? text(list) : "";
    }

    /** A view of the list's first row. */
    private static View row(Fragment tab, int id) {
        // Only child 0 is used.
        return ((ViewGroup) tab.getView().findViewById(R.id.recyclerViewSurgicalTreatment)).getChildAt(0).findViewById(id);
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        // Idles after every tap so the dialog's posted work runs before the next step.
        idle();
    }

    private static void type(DialogFragment dialog, int id, String text) {
        ((TextInputLayout) dialog.getView().findViewById(id)).getEditText().setText(text);
    }

    /** Taps a picker field and the item with the given text in the list it opens. */
    private static void choose(DialogFragment dialog, int id, String item) {
        // The dialog before the tap is captured, so the picker must be a new dialog that is
        // showing.
        Dialog before = ShadowDialog.getLatestDialog();
        click(dialog, id);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue("no list for " + item, picker != before && picker.isShowing());
        ListView list = picker.findViewById(R.id.lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                // Taps the matching item using a view built by the adapter for that position.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** Taps the upload area, picks a gallery image and lets it be cropped. */
    private static void pickImage(FragmentActivity activity, DialogFragment dialog) throws IOException {
        // Storage permissions are granted so the upload flow proceeds to its source choice.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Writes a 40 by 30 blue PNG into the cache directory as the image to pick.
        File image = new File(activity.getCacheDir(), "scan.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(dialog, R.id.ll_imgUpload);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Gallery
        idle();
        // The gallery choice starts an activity for result; the image path is added to its intent
        // as the picker's preset path.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        pick.intent.putExtra(PickPhotosActiviy.EXTRA_PICK_PATH, image.getPath());
        // The pick result then starts the crop activity, which is run the same way.
        forward(activity, pick, PickPhotosActiviy.class);
        forward(activity, shadowOf(activity).getNextStartedActivityForResult(), com.yalantis.ucrop.UCropActivity.class);
        // One thumbnail must now sit in the dialog's upload grid.
        assertEquals(1, ((ViewGroup) dialog.getView().findViewById(R.id.gridImgUploads)).getChildCount());
    }

    /** Runs the started activity and hands its result back to the app. */
    private static void forward(Activity activity, ShadowActivity.IntentForResult started, Class<? extends Activity> type) {
        // startActivityForResult is also recorded as a plain started activity; popping it here
        // keeps later getNextStartedActivity calls aligned.
        shadowOf(activity).getNextStartedActivity();
        Activity target = Robolectric.buildActivity(type, started.intent).setup().get();
        // The target's result code and intent are read after setup, so the target must set its
        // result during creation.
        shadowOf(activity).receiveResult(started.intent, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
        idle();
    }

    /** The texts under a view, one a line. */
    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        // An invisible view and its whole subtree contribute "".
        if (view.getVisibility() != View.VISIBLE) return "";
        // Any TextView subclass, buttons included, contributes its text.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static void clickText(Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // found.get(0) throws when nothing shows the text. The loop climbs to the nearest
        // clickable ancestor, because a label's row often holds the handler.
        View v = found.get(0);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The user scrolls the list to its end; true once there. */
    private static boolean scrolledToEnd(RecyclerView list) {
        // After scrolling, the list is measured and laid out at its current size so
        // canScrollVertically reflects the new position.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Returns true once no further downward scroll is possible.
        return !list.canScrollVertically(1);
    }

    private static String value(JsonObject entry, String lookup) {
        // Reads lookupDetails[0].value from the named lookup object.
        return entry.getAsJsonObject(lookup).getAsJsonArray("lookupDetails").get(0).getAsJsonObject().get("value").getAsString();
    }

    private static long lookupId(String type, String value) {
        // Lookups are fetched without a token.
        for (com.google.gson.JsonElement e : JsonParser.parseString(call("GET", "lookups?type=" + type, null, null))
                .getAsJsonObject().getAsJsonArray("data")) {
            if (value.equals(e.getAsJsonObject().get("value").getAsString())) return e.getAsJsonObject().get("id").getAsLong();
        }
        throw new AssertionError(value);
    }

    private static JsonArray stored(String email, String path) {
        // Returns the "data" array of the reply.
        return JsonParser.parseString(call("GET", path, email, null)).getAsJsonObject().getAsJsonArray("data");
    }

    /** Calls the backend as the user's other device would. */
    private static String call(String method, String path, String email, String form) {
        String token = email == null ? null : backend().state().account(email).token();
        // Returns the raw body; callers parse it themselves.
        return request(method, path, token, "application/x-www-form-urlencoded", form).body;
    }

    /**
     * A doctor accepts the patient's consultation request and opens the room from the main screen
     * (as in ConsultationTest).
     */
    private static ChatMessageActivity doctorRoomWith(String patient) {
        String doctor = signIn("doctor", null);
        // The doctor's backend profile is converted to DoctorData and saved locally before the
        // main screen is built.
        AppPreferences.saveDoctorProfile(new Gson().fromJson(backend().state().profile(doctor).toString(), DoctorData.class));
        // Instant consultation on and the online status below are set before the patient's request
        // is sent.
        call("PUT", "settings", doctor, "instantConsultation=true");
        call("POST", "auth/user-status", doctor, "online=true");
        call("POST", "consultations", patient, "otherUserId=" + backend().state().account(doctor).id());
        // The patient's first pending consultation is taken as the one just requested, and the
        // doctor activates it.
        long id = stored(patient, "consultations?limit=5&offset=0&status=Pending").get(0).getAsJsonObject().get("id").getAsLong();
        call("PUT", "consultations/" + id + "/status", doctor, "status=Active");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.KeyguardManager.class)).setKeyguardLocked(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Waits until the main screen starts another activity, whose intent then builds the room.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ChatMessageActivity room = Robolectric.buildActivity(ChatMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return room;
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
