/*
 * End-to-end Robolectric tests of booking appointments, the appointment list and detail screens,
 * reminder pushes and prescriptions. Setup talks to the backend directly with each user's own
 * token, as a second device would. The screens under test are built with Robolectric and driven by
 * clicks, and results are checked both on screen and by reading the backend back. signIn switches
 * the app's session to the newest user, so the order of signIn calls decides whose screens open.
 * Waits run the main looper until a condition holds or ten seconds pass.
 */
package com.tallevan.sehatkahani;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.Button;
import androidx.viewpager.widget.ViewPager;
import java.util.concurrent.TimeUnit;
import static org.robolectric.Shadows.shadowOf;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.activities.BookAppointmentActivity;
import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.activities.AddPrescriptionActivity;
import com.tallevan.sehatkahani.activities.ChatMessageActivity;
import com.tallevan.sehatkahani.activities.PastAppointmentDetailActivity;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.session.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J38-J40, J42-J44: booking appointments, their lists and details, reminders and prescriptions. */
public class AppointmentTest extends AppTestBase {

    /**
     * A doctor who saved, as the roster screen does, a weekly schedule of two 30-minute slots,
     * 10:00-11:00 UTC, on the day's weekday for the next 30 days; returns the doctor's id.
     */
    private static long doctorWithSlotsOn(LocalDate day) {
        // Same schedule, with no extra profile fields for the doctor.
        return doctorWithSlotsOn(day, null);
    }

    private static long doctorWithSlotsOn(LocalDate day, java.util.Map<String, Object> profile) {
        // The doctor becomes the app's signed-in user here; callers that need a patient sign one
        // in afterwards.
        String doctor = signIn("doctor", profile);
        // The schedule window starts at today's UTC midnight in epoch millis and runs 30 days, 30
        // × 86,400,000 ms.
        long from = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        // timeStart 600 is minutes after midnight, so two 30-minute consultations give 10:00-10:30
        // and 10:30-11:00. getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so %
        // 7 turns Sunday into 0 and leaves the other days as 1 to 6.
        String schedule = "[{\"timeStart\":600,\"day\":" + day.getDayOfWeek().getValue() % 7 + ",\"consultationCount\":2,"
                + "\"duration\":30,\"dateStart\":" + from + ",\"dateEnd\":" + (from + 30 * 86_400_000L) + "}]";
        // Sent form-encoded: deleteIds is an empty JSON array in URL encoding, and the whole
        // schedule array is URL-encoded as one field.
        assertEquals(200, call("POST", "schedules", doctor,
                "deleteIds=%5B%5D&timeZone=UTC&schedules=" + URLEncoder.encode(schedule, StandardCharsets.UTF_8)).status);
        // The numeric id, not the e-mail, is what the booking screen's extra and consultation
        // requests take.
        return backend().state().account(doctor).id();
    }

    /** Calls the backend as the user's other device, with a form body (or none). */
    private static Reply call(String method, String path, String email, String form) {
        // The token comes from the backend's record of the account, not from the app's session, so
        // it works for any user whoever the app has signed in.
        return request(method, path, backend().state().account(email).token(), "application/x-www-form-urlencoded", form);
    }

    /** The reply's data, as the signed-in user's other device reads it. */
    private static JsonElement mine(String path) {
        // Uses the app's current session token, so the result depends on who signed in last.
        Reply reply = request("GET", path, SessionManager.getToken(), null, null);
        // The reply body is the assertion message, so a failed call shows what the server said.
        assertEquals(reply.body, 200, reply.status);
        return JsonParser.parseString(reply.body).getAsJsonObject().get("data");
    }

    /** The signed-in user's latest appointment, as the backend keeps it. */
    private static JsonObject latestAppointment() {
        JsonArray all = mine("appointments?offset=0&limit=100").getAsJsonArray();
        // Takes the last of the first 100 entries as the booking just made.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    private static BookAppointmentActivity openBooking(long doctorId) {
        // The screen reads the doctor's id as a string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookAppointmentActivity.class)
                .putExtra("doctorId", String.valueOf(doctorId));
        // setup() runs create, start and resume, so the screen starts loading today's availability
        // at once.
        return Robolectric.buildActivity(BookAppointmentActivity.class, intent).setup().get();
    }

    private static void pickDate(BookAppointmentActivity activity, LocalDate day) {
        // Clicking the date field opens a DatePickerDialog, which is then taken as the latest
        // dialog shown.
        activity.findViewById(R.id.edtTxt_Date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static RecyclerView slots(BookAppointmentActivity activity) {
        return activity.findViewById(R.id.rvTimeSlots);
    }

    /** The slot rows the patient sees (laid out), as their "start-end" texts. */
    private static List<String> slotTexts(BookAppointmentActivity activity) {
        RecyclerView list = slots(activity);
        List<String> out = new java.util.ArrayList<>();
        // A hidden list means no slots are offered, and it is reported as an empty list.
        if (list.getVisibility() != View.VISIBLE) return out;
        // RecyclerView only creates rows during layout, so the list is measured and laid out at a
        // fixed 1000×2000 size first; rows below that height would not be counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.txtTimeSlot);
            // Rows without the slot text view are skipped.
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    /** The booking screen as the patient opens it with Book on the doctor's row in the search (J23). */
    private static BookAppointmentActivity bookFromSearch(String lastName) {
        // mainScreen goes through the splash, so the signed-in patient lands on the main screen.
        MainActivity main = mainScreen();
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_get_appointments, 0);
        // The search field only exists once the drawer page has been swapped in.
        await(main, () -> main.findViewById(R.id.etSearch) != null);
        ((android.widget.EditText) main.findViewById(R.id.etSearch)).setText(lastName);
        await(main, () -> screen(main).contains("Test " + lastName)); // the row, not just the typed text
        // The unique last name makes the first row the wanted doctor.
        View row = ((RecyclerView) main.findViewById(R.id.rvDoctors)).getChildAt(0);
        // The row must show the slot-available text before Book is pressed.
        assertEquals(main.getString(R.string.slot_available), ((TextView) row.findViewById(R.id.doc_appoint_status)).getText().toString());
        row.findViewById(R.id.btnBookAppointment).performClick();
        // The click only records the started intent; the booking screen is then built from that
        // intent.
        return Robolectric.buildActivity(BookAppointmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * The doctor has slots only tomorrow. The patient books the 10:00 slot from the search, the
     * server keeps the description, start minute and UTC date, and a second patient then sees only
     * the 10:30 slot.
     */
    @Test
    public void patientBooksAFreeSlotWithADescriptionAndTheSlotIsGoneForTheNextPatient() {
        LocalDate tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        long doctorId = doctorWithSlotsOn(tomorrow, java.util.Map.of("lastName", "Rostering"));
        signIn("patient", null);
        BookAppointmentActivity booking = bookFromSearch("Rostering");

        // Today has no slots: the server's note names the next free day.
        TextView note = booking.findViewById(R.id.txtNote);
        // The server's note gives the date as day/month/two-digit year.
        String nextDay = tomorrow.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yy"));
        await(booking, () -> note.getText().toString().equals("Next appointment is available from " + nextDay));

        pickDate(booking, tomorrow);
        await(booking, () -> slotTexts(booking).size() == 2);
        // Slot times show in 12-hour form, so minute 600 reads 10:00 AM.
        assertEquals(java.util.Arrays.asList("10:00 AM-10:30 AM", "10:30 AM-11:00 AM"), slotTexts(booking));
        bookFirstSlot(booking, "Recurring headache");

        JsonObject booked = latestAppointment();
        assertEquals("Recurring headache", booked.get("description").getAsString());
        assertEquals(600, booked.get("startTime").getAsInt());
        // The appointment date is kept as tomorrow's UTC midnight in epoch millis.
        assertEquals(tomorrow.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), booked.get("date").getAsLong());

        // A second patient signs in, and the app's session moves to that patient.
        signIn("patient", null);
        BookAppointmentActivity next = openBooking(doctorId);
        pickDate(next, tomorrow);
        // Only the later slot remains once the first is taken.
        await(next, () -> slotTexts(next).size() == 1);
        assertEquals(java.util.Arrays.asList("10:30 AM-11:00 AM"), slotTexts(next));
    }

    /**
     * A custom schedule marks tomorrow unavailable, so picking it lists no slots and the note
     * points a week on.
     */
    @Test
    public void aDayTheDoctorMarkedUnavailableOffersNoSlotsButTheNextFreeDay() {
        LocalDate tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        // The doctor is still signed in here, so the custom schedule below is posted with the
        // doctor's session token.
        long doctorId = doctorWithSlotsOn(tomorrow);
        long day = tomorrow.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        // Blocks tomorrow from its UTC midnight to 23:59; 86,340,000 ms is 23 h 59 min.
        Reply off = request("POST", "custom-schedules", SessionManager.getToken(), "application/json",
                "{\"timeZone\":\"UTC\",\"schedules\":[{\"dateStart\":" + day + ",\"dateEnd\":" + (day + 86_340_000L) + ",\"isAvailable\":false}]}");
        assertEquals(off.body, 200, off.status);
        signIn("patient", null);
        BookAppointmentActivity booking = openBooking(doctorId);
        TextView note = booking.findViewById(R.id.txtNote);
        await(booking, () -> note.getText().length() > 0); // today's note
        note.setText(""); // so the reply for the picked day is seen
        pickDate(booking, tomorrow);
        // The weekly schedule repeats on the same weekday, so with tomorrow blocked the next free
        // day is seven days later.
        String weekLater = tomorrow.plusDays(7).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yy"));
        await(booking, () -> note.getText().toString().equals("Next appointment is available from " + weekLater));
        assertTrue(slotTexts(booking).isEmpty());
    }

    /** Books the first listed slot with a description, as the patient does on the two booking steps. */
    private static void bookFirstSlot(BookAppointmentActivity booking, String description) {
        // Picking the first slot and pressing Book moves to the description step shown in
        // fragmentContainer.
        slots(booking).getChildAt(0).findViewById(R.id.timeLayout).performClick();
        booking.findViewById(R.id.btn_Book).performClick();
        // Idling lets the fragment transaction run before the form is looked up.
        shadowIdle();
        View form = booking.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        TextInputLayout field = form.findViewById(R.id.tilDescription);
        form.findViewById(R.id.btn_Book).performClick(); // refused while the description is empty
        assertEquals("Description is required", String.valueOf(field.getError()));
        field.getEditText().setText(description);
        form.findViewById(R.id.btn_Book).performClick();
        // The screen finishes once the booking succeeds, so finishing shows the server took it.
        waitUntil(booking::isFinishing);
    }

    /** A patient's booking, tomorrow at 10:00 UTC, with a new doctor; returns the stored appointment. */
    private static JsonObject bookedAppointment(String description) {
        LocalDate tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        long doctorId = doctorWithSlotsOn(tomorrow);
        // The patient signs in after the doctor, so the booking and latestAppointment use the
        // patient's session.
        signIn("patient", null);
        BookAppointmentActivity booking = openBooking(doctorId);
        pickDate(booking, tomorrow);
        await(booking, () -> slotTexts(booking).size() == 2);
        bookFirstSlot(booking, description);
        return latestAppointment();
    }

    /**
     * Cancelling from the upcoming list sets the appointment Cancelled on the server with reason
     * Busy and removes the row.
     */
    @Test
    public void upcomingListShowsTheBookingAndCancellingMovesItToCancelled() {
        JsonObject booked = bookedAppointment("Back pain");
        MainActivity main = mainScreen();
        // Asks the main screen for the My Appointments drawer page with a local broadcast carrying
        // the page id.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("actionOpenDrawerPage").putExtra("extraDrawerPageId", R.id.nav_my_appointments));
        // The list shows the time range joined by "to", unlike the slot list's hyphen.
        await(main, () -> screen(main).contains("10:00 AM to 10:30 AM"));
        assertTrue(screen(main).contains("Test Doctor"));
        String days = ((TextView) main.findViewById(R.id.appoint_duration_days)).getText().toString();
        // The days-left text is a count followed by "day" or "days".
        assertTrue(days, days.matches("\\d+ days?"));

        // Close on the row opens the cancel dialog, whose Cancel button sends the cancellation.
        main.findViewById(R.id.imgBtnClose).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        long id = booked.get("id").getAsLong();
        // Waits both for the server's Cancelled status and for the row to leave the upcoming list.
        await(main, () -> "Cancelled".equals(status(id)) && !screen(main).contains("10:00 AM to 10:30 AM"));
        assertEquals("Busy", mine("appointments/" + id).getAsJsonObject().get("cancelReason").getAsString());
    }

    /** The main screen as the app opens it for the signed-in user (the splash loads the profile). */
    private static MainActivity mainScreen() {
        // Clears the new-user flag in the app's preferences before the splash runs.
        com.tenpearls.android.utilities.PreferenceUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_new_user", false);
        return StartTest.open(MainActivity.class, StartTest.launchSplash());
    }

    /**
     * The detail screen is handed only the appointment id, so the description it shows must come
     * from the server.
     */
    @Test
    public void detailOfAnAppointmentShowsWhatTheServerKeptForIt() {
        JsonObject booked = bookedAppointment("Sore throat for a week");
        com.tallevan.sehatkahani.entities.PastAppointment row = new com.tallevan.sehatkahani.entities.PastAppointment();
        row.setId(booked.get("id").getAsInt());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.tallevan.sehatkahani.activities.PastAppointmentDetailActivity.class).putExtra("keyPastAppointment", row);
        android.app.Activity detail = Robolectric.buildActivity(
                com.tallevan.sehatkahani.activities.PastAppointmentDetailActivity.class, intent).setup().get();
        await(detail, () -> screen(detail).contains("Sore throat for a week"));
    }

    @Test
    public void upcomingReminderPushShowsTheReminderDialogOnTheOpenScreen() {
        signIn("patient", null);
        MainActivity main = mainScreen();
        // Creates the push service as the system would and hands it a message directly, with no
        // network involved.
        com.tallevan.sehatkahani.fcm.FCMPushReceiver push = Robolectric.setupService(com.tallevan.sehatkahani.fcm.FCMPushReceiver.class);
        push.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("server@fcm")
                .addData("type", "upcomingAppointmentBefore").addData("title", "Reminder")
                .addData("body", "Your appointment starts in 15 minutes").build());
        // The reminder appears as a dialog shown over the open main screen.
        await(main, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog reminder = ShadowDialog.getLatestDialog();
        // The push body is shown in the dialog's standard message view.
        TextView message = reminder.findViewById(android.R.id.message);
        assertEquals("Your appointment starts in 15 minutes", message.getText().toString());
    }

    /**
     * Walks a prescription from the first save through a draft medication to publishing, checking
     * on the server that the patient can neither read nor publish the draft.
     */
    @Test
    public void doctorSavesADraftPrescriptionThenPublishesItAndThePatientSeesIt() {
        String doctor = signIn("doctor", null);
        String patient = signIn("patient", null);
        // A consultation with no appointment, already accepted by the doctor.
        long consultation = activeConsultation(doctor, patient, null);
        // room switches the app to the doctor's session and opens the consultation room on the
        // given tab.
        ChatMessageActivity room = room(doctor, 3);

        // Two diagnoses from the list, saved: the first save makes the prescription.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the screen listens to the diagnosis field after a second
        android.widget.AutoCompleteTextView diagnosis = (android.widget.AutoCompleteTextView) ((TextInputLayout) room.findViewById(R.id.txt_diagonsis)).getEditText();
        await(room, () -> diagnosis.getAdapter() != null); // the diagnosis list has arrived
        // Each diagnosis is typed as its list text ended by a newline; the check below expects
        // both to be stored.
        diagnosis.setText("Migraine\n");
        diagnosis.append("Influenza\n");
        Button publish = room.findViewById(R.id.btnPublish);
        // Before any prescription exists the button reads Save; after the first save it reads
        // Publish.
        assertEquals("Save", publish.getText().toString());
        publish.performClick();
        RecyclerView medications = room.findViewById(R.id.recyclerViewPrescription);
        // The label change, the enabled add button and the medication list's adapter together show
        // the saved prescription was loaded back.
        await(room, () -> "Publish".contentEquals(publish.getText()) && room.findViewById(R.id.fabAddPrescription).isEnabled()
                && medications.getAdapter() != null); // the saved prescription is loaded back
        JsonArray diagnoses = prescriptionAs(doctor, consultation).getAsJsonArray("patientDiagnoseDiseases");
        assertEquals(2, diagnoses.size());

        // A medication, saved as a draft from the add screen; the saved diagnoses are kept as they are.
        room.findViewById(R.id.fabAddPrescription).performClick();
        Intent add = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(add, shadowOf(room).getNextStartedActivity()); // taken off the list of started screens too
        // A new prescription opens the add screen with no existing medication ids.
        assertEquals(java.util.Collections.emptyList(), add.getIntegerArrayListExtra("keyPrescriptionArray"));
        AddPrescriptionActivity form = Robolectric.buildActivity(AddPrescriptionActivity.class, add).setup().get();
        RecyclerView rows = form.findViewById(R.id.recyclerAddItem);
        // Laid out so the form's rows exist as child views.
        layout(rows);
        rows.getChildAt(1).findViewById(R.id.btnAddPrescription).performClick(); // no second row while the drug name is empty
        assertEquals("Drug name is required", String.valueOf(((TextInputLayout) rows.getChildAt(0).findViewById(R.id.editTxtDrugName)).getError()));
        typeInto(rows.getChildAt(0), R.id.editTxtDrugName, "Paracetamol");
        typeInto(rows.getChildAt(0), R.id.editTextDosage, "500 mg twice a day");
        form.findViewById(R.id.btnSave).performClick();
        // Lets the form's delayed work run before waiting for it to finish.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        waitUntil(form::isFinishing);
        JsonObject draft = prescriptionAs(doctor, consultation);
        assertTrue(draft.get("isDraft").getAsBoolean());
        assertEquals("Paracetamol", draft.getAsJsonArray("patientMedications").get(0).getAsJsonObject().get("drugName").getAsString());
        // Saving the draft keeps the same diagnosis records, compared by id and order.
        assertEquals(ids(diagnoses), ids(draft.getAsJsonArray("patientDiagnoseDiseases")));
        assertEquals("a draft is not the patient's", 404, call("GET", "prescriptions/consultation/" + consultation, patient, null).status);
        assertEquals("a patient cannot publish", 400, call("PUT", "prescriptions/" + draft.get("id").getAsLong(), patient, "publish=true").status);

        // Back in the room, the doctor publishes.
        shadowOf(room).receiveResult(add, Activity.RESULT_OK, null);
        // The room reloads the prescription once it receives the add screen's result.
        await(room, () -> screen(room).contains("Paracetamol") && "Publish".contentEquals(publish.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS); // the reload's re-check of the button, 200 ms on
        publish.performClick();
        // The publish button hides once the prescription is published.
        await(room, () -> !publish.isShown());
        assertTrue(!prescriptionAs(doctor, consultation).get("isDraft").getAsBoolean());

        // The patient's room shows the published prescription.
        ChatMessageActivity patientRoom = room(patient, 1);
        // The patient's room shows both the medication and the diagnosis.
        await(patientRoom, () -> screen(patientRoom).contains("Paracetamol") && screen(patientRoom).contains("Migraine"));
        // Patients get no publish button.
        assertTrue(!patientRoom.findViewById(R.id.btnPublish).isShown());
    }

    /**
     * A prescription published through the backend for a booked appointment shows on the second
     * page of the past appointment detail.
     */
    @Test
    public void aPublishedPrescriptionShowsInThePastAppointmentDetail() {
        JsonObject booked = bookedAppointment("Fever and cough");
        // The e-mails come from the stored appointment, so they match the accounts
        // bookedAppointment created.
        String patient = booked.getAsJsonObject("patient").get("email").getAsString();
        String doctor = booked.getAsJsonObject("doctor").get("email").getAsString();
        long consultation = activeConsultation(doctor, patient, booked.get("id").getAsLong());
        // Finds Influenza's lookupId in the diagnosis list; it stays 0 if the entry is absent.
        long influenza = 0;
        for (JsonElement l : JsonParser.parseString(call("GET", "lookups?type=diagnosis", doctor, null).body)
                .getAsJsonObject().getAsJsonArray("data")) {
            if (l.getAsJsonObject().get("value").getAsString().equals("Influenza")) influenza = l.getAsJsonObject().get("lookupId").getAsLong();
        }
        // Creates and publishes the prescription in one JSON request as the doctor.
        assertEquals(200, request("POST", "prescriptions", backend().state().account(doctor).token(), "application/json",
                "{\"publish\":true,\"consultationId\":" + consultation + ",\"diagnosis\":[{\"diagnosisId\":" + influenza
                        + "}],\"medications\":[{\"drugName\":\"Azithromycin\",\"dosage\":\"250 mg daily\"}]}").status);
        // Ends the consultation as Consulted before the detail screen opens.
        call("PUT", "consultations/" + consultation + "/status", doctor, "status=Consulted");

        com.tallevan.sehatkahani.entities.PastAppointment row = new com.tallevan.sehatkahani.entities.PastAppointment();
        row.setId(booked.get("id").getAsInt());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PastAppointmentDetailActivity.class).putExtra("keyPastAppointment", row);
        PastAppointmentDetailActivity detail = Robolectric.buildActivity(PastAppointmentDetailActivity.class, intent).setup().get();
        await(detail, () -> screen(detail).contains("Fever and cough"));
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The second page shows the prescription's drug and diagnosis.
        await(detail, () -> screen(detail).contains("Azithromycin") && screen(detail).contains("Influenza"));
    }

    /** The patient's consultation request to the doctor (for the appointment, if any), accepted by the doctor; its id. */
    private static long activeConsultation(String doctor, String patient, Long appointmentId) {
        long doctorId = backend().state().account(doctor).id();
        assertEquals(200, call("POST", "consultations", patient,
                "otherUserId=" + doctorId + (appointmentId == null ? "" : "&appointmentId=" + appointmentId)).status);
        // Each test uses new accounts, so the patient's request is the doctor's only pending one
        // and the first entry is it.
        JsonArray pending = JsonParser.parseString(call("GET", "consultations?status=Pending&limit=20&offset=0", doctor, null).body)
                .getAsJsonObject().getAsJsonArray("data");
        long id = pending.get(0).getAsJsonObject().get("id").getAsLong();
        // Accepting the request sets the consultation Active.
        assertEquals(200, call("PUT", "consultations/" + id + "/status", doctor, "status=Active").status);
        return id;
    }

    /** The user's consultation room as the main screen opens it for the active consultation, on the given tab. */
    private static ChatMessageActivity room(String email, int tab) {
        // Stores this user's session and cached profile, so the main screen opens as that user.
        useSessionOf(email);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.KeyguardManager.class)).setKeyguardLocked(true);
        MainActivity main = mainScreen();
        // The main screen starts the consultation room itself; the test only waits for that intent
        // and builds the room from it.
        await(main, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), intent.getComponent().getClassName());
        ChatMessageActivity room = Robolectric.buildActivity(ChatMessageActivity.class, intent).setup().get();
        ((ViewPager) room.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Idling lets the chosen tab's fragment attach before the room is returned.
        shadowIdle();
        return room;
    }

    private static JsonObject prescriptionAs(String email, long consultation) {
        // Read with the given user's own token, so each role sees only what the server allows it.
        Reply reply = call("GET", "prescriptions/consultation/" + consultation, email, null);
        assertEquals(reply.body, 200, reply.status);
        return JsonParser.parseString(reply.body).getAsJsonObject().getAsJsonObject("data");
    }

    /**
     * Ids kept in array order, so comparing the lists also checks the order.
     */
    private static List<Long> ids(JsonArray rows) {
        List<Long> out = new java.util.ArrayList<>();
        for (JsonElement row : rows) out.add(row.getAsJsonObject().get("id").getAsLong());
        return out;
    }

    private static void typeInto(View row, int layout, String text) {
        ((TextInputLayout) row.findViewById(layout)).getEditText().setText(text);
    }

    /**
     * Measures and lays out at 1080×4000 so the RecyclerView creates its rows.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    private static String status(long appointmentId) {
        JsonObject a = mine("appointments/" + appointmentId).getAsJsonObject();
        // The status is a lookup; the value of its first detail is the readable name, such as
        // Cancelled.
        return a.getAsJsonObject("status").getAsJsonArray("lookupDetails").get(0).getAsJsonObject().get("value").getAsString();
    }

    private static void shadowIdle() {
        // Runs the main looper tasks already due, without moving the clock forward.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
