package com.tallevan.sehatkahani;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.activities.BookAppointmentActivity;
import com.tallevan.sehatkahani.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J38-J40, J42-J44: booking appointments, their lists and details, reminders and prescriptions. */
public class AppointmentTest extends AppTestBase {

    /** Calls a package-private method of the stand-in's appointment area (the admin's and the checker's side). */
    private static Object appointmentArea(String method, Object... args) {
        try {
            Method area = BackendServer.class.getDeclaredMethod("area", Class.class);
            area.setAccessible(true);
            Class<?> type = Class.forName("stubs.backend.AppointmentRoutes");
            Object routes = area.invoke(backend(), type);
            for (Method m : type.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(routes, args);
                }
            }
            throw new AssertionError("no method " + method);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A doctor whose admin-set weekly schedule has two 30-minute slots, 10:00-11:00 UTC, on the given day. */
    private static long doctorWithSlotsOn(LocalDate day) {
        long id = backend().state().account(signIn("doctor", null)).id();
        appointmentArea("setWeeklySchedule", id, day.getDayOfWeek().getValue() % 7, 600, 660, 30);
        return id;
    }

    private static BookAppointmentActivity openBooking(long doctorId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookAppointmentActivity.class)
                .putExtra("doctorId", String.valueOf(doctorId));
        return Robolectric.buildActivity(BookAppointmentActivity.class, intent).setup().get();
    }

    private static void pickDate(BookAppointmentActivity activity, LocalDate day) {
        activity.findViewById(R.id.edtTxt_Date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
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
        if (list.getVisibility() != View.VISIBLE) return out;
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.txtTimeSlot);
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    @Test
    public void patientBooksAFreeSlotWithADescriptionAndTheSlotIsGoneForTheNextPatient() {
        LocalDate tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        long doctorId = doctorWithSlotsOn(tomorrow);
        signIn("patient", null);
        BookAppointmentActivity booking = openBooking(doctorId);

        // Today has no slots: the server's note names the next free day.
        TextView note = booking.findViewById(R.id.txtNote);
        String nextDay = tomorrow.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yy"));
        waitFor(booking, () -> note.getText().toString().equals("Next appointment is available from " + nextDay));

        pickDate(booking, tomorrow);
        waitFor(booking, () -> slotTexts(booking).size() == 2);
        assertEquals(java.util.Arrays.asList("10:00 AM-10:30 AM", "10:30 AM-11:00 AM"), slotTexts(booking));
        bookFirstSlot(booking, "Recurring headache");

        @SuppressWarnings("unchecked")
        List<JsonObject> stored = (List<JsonObject>) appointmentArea("appointments");
        JsonObject booked = stored.get(stored.size() - 1);
        assertEquals("Recurring headache", booked.get("description").getAsString());
        assertEquals(600, booked.get("startTime").getAsInt());
        assertEquals(tomorrow.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), booked.get("date").getAsLong());

        signIn("patient", null);
        BookAppointmentActivity next = openBooking(doctorId);
        pickDate(next, tomorrow);
        waitFor(next, () -> slotTexts(next).size() == 1);
        assertEquals(java.util.Arrays.asList("10:30 AM-11:00 AM"), slotTexts(next));
    }

    /** waitUntil, printing the screen when it times out. */
    private static void waitFor(android.app.Activity activity, java.util.function.BooleanSupplier condition) {
        try {
            waitUntil(condition);
        } catch (AssertionError e) {
            System.out.println(screen(activity));
            throw e;
        }
    }

    /** Books the first listed slot with a description, as the patient does on the two booking steps. */
    private static void bookFirstSlot(BookAppointmentActivity booking, String description) {
        slots(booking).getChildAt(0).findViewById(R.id.timeLayout).performClick();
        booking.findViewById(R.id.btn_Book).performClick();
        shadowIdle();
        View form = booking.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        ((com.google.android.material.textfield.TextInputLayout) form.findViewById(R.id.tilDescription))
                .getEditText().setText(description);
        form.findViewById(R.id.btn_Book).performClick();
        waitUntil(booking::isFinishing);
    }

    /** A patient's booking, tomorrow at 10:00 UTC, with a new doctor; returns the stored appointment. */
    private static JsonObject bookedAppointment(String description) {
        LocalDate tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        long doctorId = doctorWithSlotsOn(tomorrow);
        signIn("patient", null);
        BookAppointmentActivity booking = openBooking(doctorId);
        pickDate(booking, tomorrow);
        waitFor(booking, () -> slotTexts(booking).size() == 2);
        bookFirstSlot(booking, description);
        @SuppressWarnings("unchecked")
        List<JsonObject> stored = (List<JsonObject>) appointmentArea("appointments");
        return stored.get(stored.size() - 1);
    }

    @Test
    public void upcomingListShowsTheBookingAndCancellingMovesItToCancelled() {
        JsonObject booked = bookedAppointment("Back pain");
        MainActivity main = mainScreen();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("actionOpenDrawerPage").putExtra("extraDrawerPageId", R.id.nav_my_appointments));
        waitFor(main, () -> screen(main).contains("10:00 AM to 10:30 AM"));
        assertTrue(screen(main).contains("Test Doctor"));

        main.findViewById(R.id.imgBtnClose).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        long id = booked.get("id").getAsLong();
        waitFor(main, () -> "Cancelled".equals(status(id)) && !screen(main).contains("10:00 AM to 10:30 AM"));
        assertEquals("Busy", ((JsonObject) appointmentArea("appointment", id)).get("cancelReason").getAsString());
    }

    /** The main screen as the app opens it for the signed-in user (the splash loads the profile). */
    private static MainActivity mainScreen() {
        com.tenpearls.android.utilities.PreferenceUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_new_user", false);
        return StartTest.open(MainActivity.class, StartTest.launchSplash());
    }

    @Test
    public void detailOfAnAppointmentShowsWhatTheServerKeptForIt() {
        JsonObject booked = bookedAppointment("Sore throat for a week");
        com.tallevan.sehatkahani.entities.PastAppointment row = new com.tallevan.sehatkahani.entities.PastAppointment();
        row.setId(booked.get("id").getAsInt());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.tallevan.sehatkahani.activities.PastAppointmentDetailActivity.class).putExtra("keyPastAppointment", row);
        android.app.Activity detail = Robolectric.buildActivity(
                com.tallevan.sehatkahani.activities.PastAppointmentDetailActivity.class, intent).setup().get();
        waitFor(detail, () -> screen(detail).contains("Sore throat for a week"));
    }

    @Test
    public void upcomingReminderPushShowsTheReminderDialogOnTheOpenScreen() {
        signIn("patient", null);
        MainActivity main = mainScreen();
        com.tallevan.sehatkahani.fcm.FCMPushReceiver push = Robolectric.setupService(com.tallevan.sehatkahani.fcm.FCMPushReceiver.class);
        push.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("server@fcm")
                .addData("type", "upcomingAppointmentBefore").addData("title", "Reminder")
                .addData("body", "Your appointment starts in 15 minutes").build());
        waitFor(main, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog reminder = ShadowDialog.getLatestDialog();
        TextView message = reminder.findViewById(android.R.id.message);
        assertEquals("Your appointment starts in 15 minutes", message.getText().toString());
    }

    private static String status(long appointmentId) {
        JsonObject a = (JsonObject) appointmentArea("appointment", appointmentId);
        return a.getAsJsonObject("status").getAsJsonArray("lookupDetails").get(0).getAsJsonObject().get("value").getAsString();
    }

    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
