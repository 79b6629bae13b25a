/*
 * Exercises the records reached from a consultation room: the past-consultations list, the chat
 * transcript of a finished consultation that holds an image, and the paged protocol dialog. Each
 * test sets up users and consultations on the backend with form-encoded calls made under a user's
 * token. It then opens the room as that user through the main screen and drives the views under
 * Robolectric. The helpers build on each other. consultation posts a request, fetches it back as
 * the newest pending one and has the doctor set it Active. finishedConsultation then sets it
 * Consulted. pastConsultations creates yet another consultation so that there is a room to open,
 * and selects its past tab.
 */
package com.tallevan.sehatkahani;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.activities.ChatMessageActivity;
import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.activities.PastAppointmentDetailActivity;
import com.tallevan.sehatkahani.entities.PastAppointment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32, J41, J60: the records seen from a consultation: past consultations, their chat transcript, the protocol pages. */
public class ConsultationRecordsTest extends AppTestBase {
    /** A 1x1 PNG, the picture a user sends in the chat. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    @Test
    public void j41_pastConsultationsWithThisDoctorOpenTheirDetail() {
        String doctor = doctor();
        String patient = signIn("patient", null);
        // Only this consultation's id is kept; the detail opened later must carry exactly this id.
        long past = finishedConsultation(patient, doctor);
        finishedConsultation(patient, doctor()); // with someone else: not listed in this room
        // Opening the tab creates a further active consultation with the same doctor. The wait for
        // exactly one row therefore expects that consultation not to be listed, and the finished
        // one with the other doctor not to be listed either.
        RecyclerView list = pastConsultations(patient, doctor);
        waitUntil(() -> rows(list) == 1);
        list.getChildAt(0).performClick();

        // The click starts the detail activity through an intent. Robolectric records that intent,
        // so its target and extras can be checked without the activity running.
        Intent detail = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(PastAppointmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The appointment arrives as a parcelable extra under keyPastAppointment. Its id must
        // match the finished consultation from above.
        PastAppointment picked = detail.getParcelableExtra("keyPastAppointment");
        assertEquals(past, picked.getId());
        assertTrue(picked.isInstantConsultation());
    }

    @Test
    public void j32_transcriptOfAFinishedConsultationShowsBothSidesAndOpensImages() {
        String doctor = doctor();
        String patient = signIn("patient", null);
        JsonObject c = consultation(patient, doctor);
        // Both sides write and the patient then uploads a picture, so the transcript holds text
        // from each user plus one image message.
        say(patient, c, "My knee hurts when I climb stairs");
        say(doctor, c, "Please send a photo of the knee");
        sendImage(patient, c);
        // The doctor setting the status to Consulted is what makes this consultation a past one.
        call("PUT", "consultations/" + c.get("id").getAsLong() + "/status", doctor, "status=Consulted");

        // The patient opens it from the past consultations of the next consultation's room.
        RecyclerView list = pastConsultations(patient, doctor);
        waitUntil(() -> rows(list) == 1);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        // The recorded intent is used to build the detail screen, so the screen gets the same
        // extras a real launch would pass.
        PastAppointmentDetailActivity detail = Robolectric.buildActivity(PastAppointmentDetailActivity.class, intent).setup().get();
        // The tabs and the consultation inside the picked appointment both arrive asynchronously.
        // Selecting the Chat tab before both exist would either find no tab or show nothing.
        waitUntil(() -> tab(detail, "Chat") != null && detail.getPastAppointment().getConsultation() != null);
        tab(detail, "Chat").select();
        // txtMessageImg must exist and be shown, which proves the image message was rendered and
        // not only the two texts.
        await(detail, () -> screen(detail).contains("My knee hurts when I climb stairs")
                && screen(detail).contains("Please send a photo of the knee") && detail.findViewById(R.id.txtMessageImg) != null && detail.findViewById(R.id.txtMessageImg).isShown());

        // Tapping the picture fetches its signed address and shows it full size.
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.txtMessageImg).performClick();
        // The dialog that was latest before the tap is compared against, so the wait passes only
        // for a dialog opened by this tap.
        await(detail, () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // The full-size picture is expected as the first child of the dialog's content frame.
        android.view.ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof android.widget.ImageView);
    }

    @Test
    public void j60_doctorPagesThroughTheProtocolAndClosesIt() {
        String doctor = doctor();
        String patient = signIn("patient", null);
        consultation(patient, doctor);
        ChatMessageActivity room = room(doctor);
        // Idling the main looper lets the transaction that shows the protocol dialog run before
        // the fragment is looked up by its tag.
        room.findViewById(R.id.showProtocol).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment protocol = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("dialog");
        Dialog dialog = protocol.getDialog();
        ViewFlipper pages = dialog.findViewById(R.id.view_flipper);
        // Each page of the flipper is a TextView that names its own position, and the flipper
        // starts on page 1 of 3.
        assertEquals("Clinical protocol, page 1 of 3", ((TextView) pages.getCurrentView()).getText().toString());
        // Two taps on right move from page 1 to page 3. One tap on left then returns to page 2.
        dialog.findViewById(R.id.right).performClick();
        dialog.findViewById(R.id.right).performClick();
        assertEquals("Clinical protocol, page 3 of 3", ((TextView) pages.getCurrentView()).getText().toString());
        dialog.findViewById(R.id.left).performClick();
        assertEquals("Clinical protocol, page 2 of 3", ((TextView) pages.getCurrentView()).getText().toString());

        // After back is pressed and the looper idles, the dialog must be hidden and its fragment
        // removed from the manager, not just hidden.
        dialog.findViewById(R.id.back).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("dialog") == null);
    }

    // ---------------------------------------------------------------- helpers

    private static String doctor() {
        // Each call signs in a separate doctor. j41 relies on this when its second call stands for
        // another doctor.
        return signIn("doctor", null);
    }

    /** The patient's request to the doctor, accepted by the doctor: the consultation as the backend lists it. */
    private static JsonObject consultation(String patient, String doctor) {
        // The request is found again as the only item of a pending list with limit 1. This assumes
        // the patient has no other pending request.
        call("POST", "consultations", patient, "otherUserId=" + id(doctor));
        JsonObject c = JsonParser.parseString(call("GET", "consultations?limit=1&offset=0&status=Pending", patient, null))
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        // Once the doctor sets it Active, consultations/active returns the full consultation,
        // including the chatSession that say and sendImage read.
        call("PUT", "consultations/" + c.get("id").getAsLong() + "/status", doctor, "status=Active");
        return JsonParser.parseString(call("GET", "consultations/active", patient, null)).getAsJsonObject().getAsJsonObject("data");
    }

    private static long finishedConsultation(String patient, String doctor) {
        // Only the id is returned. The status change to Consulted is made with the doctor's token.
        long id = consultation(patient, doctor).get("id").getAsLong();
        call("PUT", "consultations/" + id + "/status", doctor, "status=Consulted");
        return id;
    }

    /** The "past consultations" tab of the room of a new consultation between them, opened by the user. */
    private static RecyclerView pastConsultations(String patient, String doctor) {
        // room expects the main screen to start the chat room, so an active consultation between
        // the two must exist before the room is opened.
        consultation(patient, doctor);
        ChatMessageActivity room = room(patient);
        tab(room, "Past consultations").select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return room.findViewById(R.id.recyclerViewPastAppointment);
    }

    private static int rows(RecyclerView list) {
        int rows = 0;
        // Only laid-out children that hold a txtDate view are counted. Other children, and rows
        // not bound as views, add nothing.
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.txtDate) != null) rows++;
        return rows;
    }

    private static TabLayout.Tab tab(Activity activity, String title) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // String.valueOf turns missing tab text into "null" instead of throwing. The method
        // returns null when no title matches, which callers poll for.
        for (int i = 0; i < tabs.getTabCount(); i++) if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) return tabs.getTabAt(i);
        return null;
    }

    /** A text message from this user's device into the consultation's chat. */
    private static void say(String email, JsonObject c, String text) {
        // Spaces become plus signs as form encoding reads them. The texts passed here contain only
        // letters and spaces, so nothing else needs escaping.
        call("POST", "chat/" + c.getAsJsonObject("chatSession").get("id").getAsLong() + "/messages", email,
                "messageTypeId=1&consultationId=" + c.get("id").getAsLong() + "&message=" + text.replace(' ', '+'));
    }

    /** A picture from this user's device into the consultation's chat, sent as the app sends one (multipart). */
    private static void sendImage(String email, JsonObject c) {
        try {
            long session = c.getAsJsonObject("chatSession").get("id").getAsLong();
            // The upload goes through a raw connection rather than call, because call sends only
            // form-encoded bodies.
            HttpURLConnection connection = (HttpURLConnection) new URL(backend().baseUrl() + "chat/" + session + "/messages").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", backend().state().account(email).token());
            // The boundary xyz declared here must match the --xyz delimiters written into the body
            // below.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=xyz");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The fields are messageTypeId 14 (say uses 1 for text) and the consultation id. The
            // file part's headers come last, so the PNG bytes can follow them directly.
            String fields = "--xyz\r\nContent-Disposition: form-data; name=\"messageTypeId\"\r\n\r\n14\r\n"
                    + "--xyz\r\nContent-Disposition: form-data; name=\"consultationId\"\r\n\r\n" + c.get("id").getAsLong() + "\r\n"
                    + "--xyz\r\nContent-Disposition: form-data; name=\"files\"; filename=\"knee.png\"\r\nContent-Type: image/png\r\n\r\n";
            body.write(fields.getBytes(StandardCharsets.UTF_8));
            // The picture is written as raw bytes, not through a String, so no charset conversion
            // alters the binary data.
            body.write(PNG);
            // The trailing --xyz-- closes the multipart body. Without it the parts would not be
            // terminated.
            body.write("\r\n--xyz--\r\n".getBytes(StandardCharsets.UTF_8));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toByteArray());
            }
            // A status other than 200 fails here, so a rejected upload is not mistaken later for
            // an image that failed to render.
            assertEquals(200, connection.getResponseCode());
        } catch (java.io.IOException e) {
            // The IOException is rethrown as an AssertionError, so callers need no throws clause
            // and the test fails with the cause attached.
            throw new AssertionError(e);
        }
    }

    /** The user opens the app; the main screen finds the active consultation and opens its room. */
    private static ChatMessageActivity room(String email) {
        // The device's stored session is switched to this user before the main screen is built.
        useSessionOf(email);
        // A doctor's main screen asks to show over the lock screen; the phone is locked.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.app.KeyguardManager.class))
                .setKeyguardLocked(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // The main screen starts the room asynchronously. peek waits without consuming the intent,
        // and get then takes it.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), intent.getComponent().getClassName());
        ChatMessageActivity room = Robolectric.buildActivity(ChatMessageActivity.class, intent).setup().get();
        // The looper is idled so the work the room posts during setup has run before it is
        // returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return room;
    }

    private static long id(String email) {
        return backend().state().account(email).id();
    }

    /** Calls the backend with the user's current token, as that user's other device would. */
    private static String call(String method, String path, String email, String form) {
        // Only the response body is returned. The token is read from the backend state on every
        // call, so it follows the account's latest sign-in.
        return request(method, path, backend().state().account(email).token(), "application/x-www-form-urlencoded", form).body;
    }
}
