/*
 * Drives instant consultations end to end. A patient requests an online doctor, the doctor rejects
 * or accepts, and the room opens for both sides. Messages, notes, cases and the end of a
 * consultation are checked on screen and against the backend. Setup and cross-checks go straight
 * to the backend with each user's token through call and request, as that user's other device
 * would. The device under test runs as whichever user useSessionOf last chose. Screens are built
 * with Robolectric, the main looper is idled after actions, and results that depend on
 * asynchronous replies are polled with waitUntil or await. room returns only after the chat
 * fragment has replaced its first list with the loaded history.
 */
package com.tallevan.sehatkahani;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.activities.ChatMessageActivity;
import com.tallevan.sehatkahani.fragments.ChatFragment;
import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.service.response.LoginResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25-J35, J41, J60: instant consultations, the consultation room, chat, notes and cases. */
public class ConsultationTest extends AppTestBase {

    @Test
    public void j25_patientRequestsAConsultationFromTheSearchAndASecondIsRefused() {
        String doctor = onlineDoctor();
        // Search rows are matched by the first and last name joined with a space, as name builds
        // them.
        String name = name(doctor);
        String patient = signIn("patient", null);
        useSessionOf(patient);
        MainActivity main = mainScreen();
        page(main, R.id.nav_get_appointments);
        // The results load asynchronously. consultButtonOf returns null until a row with this name
        // is bound.
        await(main, () -> consultButtonOf(main, name) != null);
        consultButtonOf(main, name).performClick();
        // After the request, the main screen shows the waiting request with the doctor's name and
        // a cancel button.
        waitUntil(() -> screen(main).contains(name) && main.findViewById(R.id.btnCancelRequest) != null);
        assertEquals(main.getString(R.string.consultation_created), ShadowToast.getTextOfLatestToast());
        JsonArray pending = consultations(patient, "Pending");
        assertEquals(1, pending.size());
        // The pending request must be with the doctor whose button was tapped.
        assertEquals(id(doctor), pending.get(0).getAsJsonObject().getAsJsonObject("doctor").get("id").getAsLong());

        // A second request while the first is pending is refused.
        page(main, R.id.nav_get_appointments);
        // Reopening the search page lists the doctor again, so a second request can be tried.
        waitUntil(() -> consultButtonOf(main, name) != null);
        consultButtonOf(main, name).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The refusal is a toast. Counting Pending and Active together shows no second
        // consultation was created in either state.
        assertEquals("You already have a pending consultation request.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, consultations(patient, "Pending,Active").size());
    }

    @Test
    public void j26_patientSeesTheRequestWaitingAndCancelsIt() {
        String doctor = onlineDoctor();
        // requestingPatient also makes the patient the device's session, so the main screen opens
        // on the waiting request.
        String patient = requestingPatient(doctor);
        MainActivity main = mainScreen();
        page(main, R.id.nav_consultations_request);
        waitUntil(() -> main.findViewById(R.id.btnCancelRequest) != null && main.findViewById(R.id.btnCancelRequest).isShown()
                && screen(main).contains(name(doctor)));
        main.findViewById(R.id.btnCancelRequest).performClick();
        // The cancel button asks for confirmation, and the positive button of that AlertDialog
        // confirms it.
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        // The backend must hold the request as Cancelled, and the screen must go back to offering
        // the consult button.
        waitUntil(() -> consultations(patient, "Cancelled").size() == 1);
        waitUntil(() -> main.findViewById(R.id.btnConsultMe) != null);
        assertEquals(0, consultations(patient, "Pending").size());
    }

    @Test
    public void j27_doctorRejectsOnePendingRequestAndAcceptsAnother() {
        String doctor = onlineDoctor();
        String first = requestingPatient(doctor);
        // The second patient's request is the newer of the two.
        String second = requestingPatient(doctor);
        // The device switches to the doctor's session so the doctor's pending list is shown.
        useSessionOf(doctor);
        MainActivity main = mainScreen();
        page(main, R.id.nav_pending_request);
        // rows gives -1 while the list is absent or hidden, so this wait cannot pass before the
        // page shows.
        await(main, () -> rows(main) == 2);

        // The newest request is on top: reject it (the row's close button, then "yes").
        main.findViewById(R.id.imgBtnClose).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The yes button sits in a dialog fragment, so it is found through the fragment manager
        // rather than through ShadowDialog.
        clickInFragments(main, R.id.btnYes);
        // Only the second patient's request may become Rejected, leaving one row.
        waitUntil(() -> consultations(second, "Rejected").size() == 1 && rows(main) == 1);

        // Select the remaining request and accept it: the consultation room opens.
        pendingList(main).getChildAt(0).performClick();
        // Accepting the selected row starts the room. The first patient's request must be Active
        // by the time the intent appears.
        main.findViewById(R.id.btnAcceptRequest).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(1, consultations(first, "Active").size());
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), room.getComponent().getClassName());
    }

    @Test
    public void j28_theAcceptedConsultationOpensTheRoomForThePatient() {
        String doctor = onlineDoctor();
        String patient = requestingPatient(doctor);
        long consultation = consultations(patient, "Pending").get(0).getAsJsonObject().get("id").getAsLong();
        // The doctor accepts from another device before the patient's main screen is built. That
        // screen then finds the active consultation and starts the room.
        call("PUT", "consultations/" + consultation + "/status", doctor, "status=Active");
        MainActivity main = mainScreen();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), room.getComponent().getClassName());
        // The room's intent carries the consultation as a parcelable extra under consultation,
        // with the accepted id.
        com.tallevan.sehatkahani.entities.Consultation extra = room.getParcelableExtra("consultation");
        assertEquals(consultation, extra.getId());
        ChatMessageActivity chat = Robolectric.buildActivity(ChatMessageActivity.class, room).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The room header must show the doctor's first and last name.
        assertEquals(name(doctor), ((TextView) chat.findViewById(R.id.txtView_doctorName)).getText().toString());
    }

    @Test
    public void j30_roomTabsFollowTheRoleAndADoctorWithoutACaseCannotEnd() {
        String doctor = onlineDoctor();
        String patient = requestingPatient(doctor);
        accept(doctor, patient);
        ChatMessageActivity patientRoom = room(patient);
        // A patient gets exactly these four tabs, in this order, and no visible end button.
        assertEquals(java.util.Arrays.asList("Chat", "Prescription", "Past consultations", "Medication"), tabs(patientRoom));
        assertTrue(!patientRoom.findViewById(R.id.btnEndConsultation).isShown());

        ChatMessageActivity doctorRoom = room(doctor);
        // A doctor gets six tabs, with the case tab second and notes third. j33 and j34 rely on
        // these positions when they set the pager to 2 and to 1.
        assertEquals(6, tabs(doctorRoom).size());
        assertEquals(doctorRoom.getString(R.string.casetab), tabs(doctorRoom).get(1));
        assertEquals(doctorRoom.getString(R.string.tab_notes), tabs(doctorRoom).get(2));
        doctorRoom.findViewById(R.id.btnEndConsultation).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With no case assigned, ending shows a Case Not Assigned dialog, and the consultation
        // stays Active on the backend.
        assertTrue(screenOf(dialog).contains("Case Not Assigned"));
        assertEquals(1, consultations(patient, "Active").size());
    }

    @Test
    public void j31_textMessagesReachTheOtherSide() {
        String doctor = onlineDoctor();
        String patient = requestingPatient(doctor);
        accept(doctor, patient);
        ChatMessageActivity patientRoom = room(patient);
        // send returns once the message is on screen and the input is empty.
        send(patientRoom, "I have a headache");
        long consultation = consultations(patient, "Active").get(0).getAsJsonObject().get("id").getAsLong();
        // Reading the chat history with the doctor's token proves the message reached the backend,
        // not just the patient's list.
        assertTrue(call("GET", "chat/history?offset=0&limit=30&consultationId=" + consultation, doctor, null).contains("I have a headache"));

        ChatMessageActivity doctorRoom = room(doctor);
        // The doctor's room, opened after the message was sent, must show it from the loaded
        // history.
        await(doctorRoom, () -> screen(doctorRoom).contains("I have a headache"));
        send(doctorRoom, "Take some rest");

        // Reopening the patient's room reloads history, which must now hold both sides.
        ChatMessageActivity again = room(patient);
        await(again, () -> screen(again).contains("Take some rest") && screen(again).contains("I have a headache"));
    }

    @Test
    public void j33_doctorSavesNotesForTheConsultation() {
        String doctor = onlineDoctor();
        String patient = requestingPatient(doctor);
        accept(doctor, patient);
        ChatMessageActivity doctorRoom = room(doctor);
        ((androidx.viewpager.widget.ViewPager) doctorRoom.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Page 2 is the notes tab. The looper is idled so its fragment view exists before the note
        // field is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        com.google.android.material.textfield.TextInputLayout note = doctorRoom.findViewById(R.id.txtLayoutNote);
        note.getEditText().setText("Migraine, follow up in a week");
        doctorRoom.findViewById(R.id.btnSaveNote).performClick();
        // Success is shown as a toast. The backend's notes field for the active consultation must
        // then hold the exact text.
        await(doctorRoom, () -> doctorRoom.getString(R.string.msg_note_created).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Migraine, follow up in a week",
                consultations(doctor, "Active").get(0).getAsJsonObject().get("notes").getAsString());
    }

    @Test
    public void j29_aDroppedRequestIsReroutedToAnotherFreeDoctor() {
        String first = onlineDoctor();
        // A second online doctor, and the only other free doctor, to whom the dropped request can
        // go.
        onlineDoctor();
        String patient = requestingPatient(first);
        long dropped = consultations(patient, "Pending").get(0).getAsJsonObject().get("id").getAsLong();
        MainActivity main = mainScreen();
        // The push is handed to the app's receiver. The test then expects the backend to hold the
        // old request as Dropped and a new Pending one.
        push("removeConsultationPending", dropped);
        waitUntil(() -> consultations(patient, "Dropped").size() == 1 && consultations(patient, "Pending").size() == 1);
        JsonObject doctor = consultations(patient, "Pending").get(0).getAsJsonObject().getAsJsonObject("doctor");
        // The new request must be with a doctor other than the first.
        assertTrue(doctor.get("id").getAsLong() != id(first));
        String name = doctor.get("firstName").getAsString() + " " + doctor.get("lastName").getAsString();
        // The main screen must switch to the new doctor's name, built from the backend's firstName
        // and lastName.
        await(main, () -> main.findViewById(R.id.btnCancelRequest) != null && main.findViewById(R.id.btnCancelRequest).isShown()
                && screen(main).contains(name));
    }

    @Test
    public void j34_doctorCreatesACaseClosesItAndThenEndsTheConsultation() {
        String doctor = onlineDoctor();
        String patient = requestingPatient(doctor);
        accept(doctor, patient);
        ChatMessageActivity room = room(doctor);
        ((androidx.viewpager.widget.ViewPager) room.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 is the case tab. Its list starts with one placeholder row offering to assign or
        // create a case.
        androidx.recyclerview.widget.RecyclerView cases = room.findViewById(R.id.recyclerviewcase_tab_fragment);
        await(room, () -> cases.getChildCount() == 1 && screen(room).contains("Assign or create New"));

        // The placeholder row opens the case dialog; its edit button lists the patient's cases and "New Case".
        cases.getChildAt(0).performClick();
        // The case dialog is the latest dialog. Its edit button opens the list dialog that pick
        // searches.
        ShadowDialog.getLatestDialog().findViewById(R.id.caseupdateedit).performClick();
        pick("New Case");
        await(room, () -> screen(room).contains("Current case"));
        // The case number the backend assigned to the active consultation must appear in the room.
        assertEquals("Case created successfully ...", ShadowToast.getTextOfLatestToast());
        JsonObject detail = consultations(doctor, "Active").get(0).getAsJsonObject().getAsJsonObject("caseDetail");
        assertTrue(screen(room).contains(detail.get("caseNo").getAsString()));

        // Ending without a prescription, the doctor closes the open case with a remark.
        endWithoutPrescription(room);
        // The case is still open, so declining a prescription leads to the close-case question.
        // The positive button opens the close form.
        waitUntil(() -> screenOf(ShadowDialog.getLatestDialog()).contains("Do you want to close the case?"));
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        android.app.Dialog close = ShadowDialog.getLatestDialog();
        // The close form needs yes ticked and a remark before submit. The patient's first case
        // must then read Closed.
        close.findViewById(R.id.radio_yes).performClick();
        ((com.google.android.material.textfield.TextInputLayout) close.findViewById(R.id.tilComment)).getEditText().setText("Recovered");
        close.findViewById(R.id.btnsubmit).performClick();
        waitUntil(() -> "Closed".equals(casesOf(patient).get(0).getAsJsonObject().get("Case_Status").getAsString()));
        assertTrue("Yes is not left ticked for the next case", !((android.widget.RadioButton) close.findViewById(R.id.radio_yes)).isChecked());

        // With its case closed the consultation ends, and the doctor is asked for a rating.
        endWithoutPrescription(room);
        // With the case closed, the second end goes through. The backend holds the consultation as
        // Consulted, and a dialog with an OK button appears.
        waitUntil(() -> consultations(patient, "Consulted").size() == 1 && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        // ActivityManager is given a single task whose top activity is the room, so any query of
        // running tasks sees the room in front.
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = room.getComponentName();
        shadowOf(room.getSystemService(android.app.ActivityManager.class)).setTasks(java.util.Collections.singletonList(task));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // OK must finish the room and start MainActivity.
        assertTrue(room.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j35_patientPicksACaseAndTheAppointmentTabsShowOnlyItsAppointments() {
        String first = onlineDoctor();
        String second = onlineDoctor();
        String patient = requestingPatient(first);
        // The first doctor accepts, opens a case and ends the consultation. The case's id comes
        // back.
        String firstCase = treatedInACase(first, patient);
        // The request to the second doctor is made only after the first consultation has been set
        // Consulted.
        call("POST", "consultations", patient, "otherUserId=" + id(second));
        String secondCase = treatedInACase(second, patient);
        // Each booking is tied to its own case, so filtering by one case should hide the other
        // doctor's appointment.
        book(patient, first, firstCase);
        book(patient, second, secondCase);

        MainActivity main = mainScreen();
        page(main, R.id.nav_appointments);
        androidx.viewpager.widget.ViewPager tabs = main.findViewById(R.id.viewpager);
        // all returns the text of the pager's current fragment, which instantiateItem gives for
        // that position.
        java.util.function.Supplier<String> all = () -> textOf(((androidx.fragment.app.Fragment) tabs.getAdapter()
                .instantiateItem(tabs, tabs.getCurrentItem())).getView());
        await(main, () -> all.get().contains(name(first)) && all.get().contains(name(second)));
        viewWithText(main, "Filter").performClick();
        // The case list is read by index: entry 1 is taken as the second doctor's case. Its
        // caseNumber is the text chosen in the filter dialog.
        pick(casesOf(patient).get(1).getAsJsonObject().get("caseNumber").getAsString());
        await(main, () -> all.get().contains(name(second)) && !all.get().contains(name(first)));
        tabs.setCurrentItem(1); // Upcoming
        // The filter must still apply after switching tabs.
        await(main, () -> all.get().contains(name(second)) && !all.get().contains(name(first)));
    }

    // ---------------------------------------------------------------- helpers

    /** The server's push to this device. */
    private static void push(String type, long consultationId) {
        // The receiver service is built and given a message with type, cId and body data. The idle
        // lets the work it posts to the main thread run.
        Robolectric.setupService(com.tallevan.sehatkahani.fcm.FCMPushReceiver.class).onMessageReceived(
                new com.google.firebase.messaging.RemoteMessage.Builder("server@fcm").addData("type", type)
                        .addData("cId", String.valueOf(consultationId)).addData("body", "Your request was not answered").build());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks the item with this text in the latest list dialog. */
    private static void pick(String text) {
        // The dialog may appear asynchronously, so the wait is for one that holds the lv list.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv) != null);
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter, so items need not be laid out. Each row is
            // expected to be a TextView.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row).getText().toString().equals(text)) {
                // performItemClick with the position as both position and id fires the list's item
                // listener, as a tap would.
                list.performItemClick(row, i, i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing text fails the test instead of silently picking nothing.
        throw new AssertionError("no " + text + " in the list");
    }

    /** The end button, then "No" to adding a prescription. */
    private static void endWithoutPrescription(ChatMessageActivity room) {
        room.findViewById(R.id.btnEndConsultation).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The end button asks about a prescription, and the negative button declines it.
        clickDialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);
    }

    /** The patient's cases, as the patient's case list gets them. */
    private static JsonArray casesOf(String patient) {
        // A POST with an empty JSON object returns the patient's cases under data. j34 reads the
        // first entry's Case_Status and j35 reads entries by index.
        return JsonParser.parseString(request("POST", "cases/getCases", backend().state().account(patient).token(),
                "application/json", "{}").body).getAsJsonObject().getAsJsonArray("data");
    }

    /** The doctor accepts the patient's request, opens a new case for it and ends it; returns the case id. */
    private static String treatedInACase(String doctor, String patient) {
        accept(doctor, patient);
        long consultation = consultations(doctor, "Active").get(0).getAsJsonObject().get("id").getAsLong();
        // The ids are sent as JSON strings. The case is created for the consultation that is
        // active right now.
        request("POST", "cases", backend().state().account(doctor).token(), "application/json",
                "{\"patientId\":\"" + id(patient) + "\",\"doctorId\":\"" + id(doctor) + "\",\"consultationId\":\"" + consultation + "\"}");
        call("PUT", "consultations/" + consultation + "/status", doctor, "status=Consulted");
        JsonArray cases = casesOf(patient);
        // The newest case is taken as the last entry, which assumes the list is in creation order.
        return cases.get(cases.size() - 1).getAsJsonObject().get("id").getAsString();
    }

    /** The patient books the doctor's 10:00 UTC slot tomorrow (the doctor's saved weekly schedule) under the case. */
    private static void book(String patient, String doctor, String caseId) {
        // Tomorrow in UTC. from is that day's midnight in epoch milliseconds and serves as both
        // the schedule's start and end date.
        java.time.LocalDate day = java.time.LocalDate.now(java.time.ZoneOffset.UTC).plusDays(1);
        long from = day.atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
        // deleteIds is an encoded empty array. The schedule's day is getDayOfWeek().getValue() %
        // 7, which maps Monday through Saturday to 1 through 6 and Sunday's 7 to 0. timeStart 600
        // is minutes after midnight, that is 10:00, and duration 30 gives the 600 to 630 slot.
        call("POST", "schedules", doctor, "deleteIds=%5B%5D&timeZone=UTC&schedules=" + java.net.URLEncoder.encode("[{\"timeStart\":600,\"day\":"
                + day.getDayOfWeek().getValue() % 7 + ",\"consultationCount\":1,\"duration\":30,\"dateStart\":" + from
                + ",\"dateEnd\":" + from + "}]", java.nio.charset.StandardCharsets.UTF_8));
        // The appointment names that same day, the 600 to 630 slot and the case, so it falls
        // inside the one slot just saved.
        call("POST", "appointments", patient, "date=" + day.atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli()
                + "&doctorId=" + id(doctor) + "&startTime=600&endTime=630&caseId=" + caseId + "&description=Checkup&timeZone=UTC");
    }

    private static View viewWithText(Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The search covers the whole window tree, and the first match is returned.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) throw new AssertionError("no " + text + " on the screen");
        return found.get(0);
    }

    /** A doctor with a profile who is online and takes instant consultations. */
    private static String onlineDoctor() {
        String email = newEmail("doctor");
        // The last name is Doctor followed by the digits of the email, so doctors with different
        // email digits get names that tell them apart in search rows.
        backend().state().createAccount(email, "secret1", "doctor", "Dana", "Doctor" + email.replaceAll("\\D", ""));
        // The profile is saved with an empty map.
        backend().state().saveProfile(email, new java.util.HashMap<>());
        login(email);
        // Instant consultations are switched on and the account is marked online.
        call("PUT", "settings", email, "instantConsultation=true");
        call("POST", "auth/user-status", email, "online=true");
        return email;
    }

    private static LoginResponse login(String email) {
        // The fixed password matches the one used when the account was created.
        return new Gson().fromJson(post("auth/login",
                "{\"email\":\"" + email + "\",\"password\":\"secret1\",\"clientId\":\"1579700363202\"}"), LoginResponse.class);
    }

    /** A signed-in patient (the stored session) whose consultation request to the doctor is pending. */
    private static String requestingPatient(String doctor) {
        String patient = signIn("patient", null);
        // The device switches to the patient's session before the request is posted with the
        // patient's token.
        useSessionOf(patient);
        call("POST", "consultations", patient, "otherUserId=" + id(doctor));
        return patient;
    }

    private static androidx.recyclerview.widget.RecyclerView pendingList(Activity main) {
        return main.findViewById(R.id.recyclerViewConsultation);
    }

    private static int rows(Activity main) {
        androidx.recyclerview.widget.RecyclerView list = pendingList(main);
        // -1 rather than 0 while the list is absent or hidden, so a wait for a count cannot pass
        // on a page that is not showing yet.
        if (list == null || !list.isShown()) return -1;
        int rows = 0;
        // Only children holding a txtName view count as request rows.
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.txtName) != null) rows++;
        return rows;
    }

    /** Clicks a button of the latest dialog. */
    private static void clickDialogButton(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks the view with this id in the topmost dialog fragment that has it. */
    private static void clickInFragments(androidx.fragment.app.FragmentActivity activity, int id) {
        // Fragments are visited in the manager's order, and only dialog fragments with a live
        // dialog are searched.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                View v = ((androidx.fragment.app.DialogFragment) f).getDialog().findViewById(id);
                if (v != null) {
                    v.performClick();
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // No dialog held the view, so the test fails with the id in the message.
        throw new AssertionError("no dialog with view " + id);
    }

    /** The doctor accepts the patient's pending request from another device. */
    private static void accept(String doctor, String patient) {
        // The patient's first pending request is taken, so this assumes there is only one.
        long consultation = consultations(patient, "Pending").get(0).getAsJsonObject().get("id").getAsLong();
        call("PUT", "consultations/" + consultation + "/status", doctor, "status=Active");
    }

    /** The user opens the app; the main screen finds the active consultation and opens its room. */
    private static ChatMessageActivity room(String email) {
        // The device runs as this user when the main screen is built.
        useSessionOf(email);
        MainActivity main = mainScreen();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<ChatMessageActivity> controller = Robolectric.buildActivity(ChatMessageActivity.class, intent);
        // The chat page starts with an empty list and replaces it with the history it loads; a
        // message sent before that reply arrives would be dropped by it, so the user waits for it.
        Object[] chat = new Object[2];
        // The callback is registered before setup so it sees the chat fragment's view creation.
        // Passing true also reports fragments nested inside other fragments.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(androidx.fragment.app.FragmentManager fm, androidx.fragment.app.Fragment f, View v, android.os.Bundle state) {
                if (f instanceof ChatFragment) {
                    chat[0] = f;
                    // The list the fragment holds right after its view is created is kept for the
                    // identity check below.
                    chat[1] = ((ChatFragment) f).getMessages();
                }
            }
        }, true);
        ChatMessageActivity room = controller.setup().get();
        // The check is by reference. The wait passes once getMessages returns a different list
        // object, which is taken as the loaded history.
        waitUntil(() -> chat[0] != null && ((ChatFragment) chat[0]).getMessages() != chat[1]);
        return room;
    }

    private static java.util.List<String> tabs(ChatMessageActivity room) {
        com.google.android.material.tabs.TabLayout tabs = room.findViewById(R.id.tabs);
        java.util.List<String> out = new java.util.ArrayList<>();
        // Tab texts are turned into strings in tab order, so tests can compare whole lists and
        // positions.
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(String.valueOf(tabs.getTabAt(i).getText()));
        return out;
    }

    /** Types a chat message and sends it; waits until the backend has it. */
    private static void send(ChatMessageActivity room, String text) {
        ((TextView) room.findViewById(R.id.eTxtChatMessage)).setText(text);
        room.findViewById(R.id.btnSend).performClick();
        // The empty input shows the send went through, not only that the text appears somewhere on
        // the screen.
        await(room, () -> screen(room).contains(text) && ((TextView) room.findViewById(R.id.eTxtChatMessage)).getText().length() == 0);
    }

    private static String screenOf(android.app.Dialog dialog) {
        // The text is read from the dialog's own window, not from the activity's.
        return textOf(dialog.getWindow().getDecorView());
    }

    /** The texts of the views under this one. */
    private static String textOf(View root) {
        StringBuilder out = new StringBuilder();
        // The tree is walked breadth-first, and the text of every TextView is joined with
        // newlines. Buttons and edit fields count as TextViews, so their texts appear too.
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(root);
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return out.toString();
    }

    private static String name(String email) {
        return backend().state().account(email).firstName() + " " + backend().state().account(email).lastName();
    }

    /** The "consult me" button of the search row that shows this doctor's name. */
    private static View consultButtonOf(Activity main, String name) {
        // The user scrolls the results down to the doctor's row.
        androidx.recyclerview.widget.RecyclerView results = main.findViewById(R.id.rvDoctors);
        // Scrolling to the last item and then measuring and laying out at the current size makes
        // the scroll take effect now, so rows down to the end are bound as views.
        if (results != null && results.getAdapter() != null && results.getAdapter().getItemCount() > 0) {
            results.scrollToPosition(results.getAdapter().getItemCount() - 1);
            results.measure(View.MeasureSpec.makeMeasureSpec(results.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(results.getHeight(), View.MeasureSpec.EXACTLY));
            results.layout(results.getLeft(), results.getTop(), results.getRight(), results.getBottom());
        }
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(main.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v.getId() == R.id.btnConsultMe) {
                View row = v;
                // The search climbs from the button to the direct child of the RecyclerView, so
                // the name is matched inside that row only.
                while (row.getParent() instanceof View && !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                    row = (View) row.getParent();
                }
                java.util.ArrayList<View> found = new java.util.ArrayList<>();
                row.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) return v;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        // No bound row pairs the button with this name yet. Callers poll until one does.
        return null;
    }

    private static long id(String email) {
        return backend().state().account(email).id();
    }

    private static MainActivity mainScreen() {
        // A doctor's main screen asks to show over the lock screen; the phone is locked.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.app.KeyguardManager.class))
                .setKeyguardLocked(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // The looper is idled so the work posted during setup has run before the screen is used.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** Picks a drawer item, as the user does. */
    private static void page(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction runs the drawer item as a tap would, and the idle lets the page
        // switch complete.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The user's consultations with these statuses, as the backend keeps them. */
    private static JsonArray consultations(String email, String status) {
        // status may be a comma-separated list such as Pending,Active. The limit of 50 bounds how
        // many come back.
        return JsonParser.parseString(call("GET", "consultations?limit=50&offset=0&status=" + status, email, null))
                .getAsJsonObject().getAsJsonArray("data");
    }

    /** Calls the backend with the user's current token, as that user's other device would. */
    private static String call(String method, String path, String email, String form) {
        // Only the response body is returned. The token is read fresh on every call, so it follows
        // the account's latest sign-in.
        return request(method, path, backend().state().account(email).token(), "application/x-www-form-urlencoded", form).body;
    }
}
