/*
 * Robolectric tests that drive the app's own screens and then check what reached the test backend
 * or which intents the screens started. Each test signs in a user, launches the main screen
 * through the splash, and opens a feature from the navigation drawer. It then taps views, fills
 * dialogs and forms, and hands results back to the screens that started them. Helpers walk view
 * trees to find views by text or type, and force a tall layout so list rows exist as children. The
 * static main-screen controller is shared state: launchMain sets it, and the settings tests read
 * the recreated instance from it.
 */
package com.tallevan.sehatkahani;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.activities.DeleteRoasterScheduleActivity;
import com.tallevan.sehatkahani.activities.SetScheduleActivity;
import com.tallevan.sehatkahani.activities.TermAndConditionActivity;
import com.tallevan.sehatkahani.constants.AppUrls;
import com.tallevan.sehatkahani.activities.TimeSlotActivity;

import com.google.android.material.navigation.NavigationView;
import com.tallevan.sehatkahani.activities.MainActivity;
import com.tenpearls.android.utilities.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J54-J58, J61, J62: the doctor's roster, settings, terms, COVID section, feedback and lab list. */
public class ScheduleSettingsTest extends AppTestBase {

    /** A doctor with a created profile, offered the durations the backend serves with it. */
    private static String doctor() {
        // Signs in through the shared helper with a fee and fee method, so the doctor's profile
        // already exists and the profile screen can show the fee.
        Map<String, Object> profile = new HashMap<>();
        profile.put("fee", "1500");
        profile.put("feeMethod", "consultation");
        return signIn("doctor", profile);
    }

    /** GETs a path as the given user (the app's own calls store what this reads back). */
    private static JsonArray get(String path, String email) {
        // Uses the token the backend holds for this account, so the read sees exactly what the app
        // stored for that user.
        Reply reply = request("GET", path, backend().state().account(email).token(), null, null);
        assertEquals(200, reply.status);
        // The records sit under the reply's "data" array; a non-200 status fails first, before any
        // parsing.
        return JsonParser.parseString(reply.body).getAsJsonObject().getAsJsonArray("data");
    }

    /**
     * Returns the first record whose numeric "day" matches, so with two slots on one day only the
     * first is seen.
     */
    private static JsonObject onDay(JsonArray schedules, int day) {
        for (int i = 0; i < schedules.size(); i++) {
            if (schedules.get(i).getAsJsonObject().get("day").getAsInt() == day) return schedules.get(i).getAsJsonObject();
        }
        // The message includes the whole array, so a failing test shows which days were actually
        // stored.
        throw new AssertionError("no slot on day " + day + ": " + schedules);
    }

    /** The last main screen launched; after a recreate it holds the new instance. */
    private static org.robolectric.android.controller.ActivityController<MainActivity> mainController;

    /** The main screen as the signed-in user reaches it from the launcher. */
    private static MainActivity launchMain() {
        // Stored before the activity is built, so the flag is already set when the main screen
        // starts.
        PreferenceUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_new_user", false);
        // A doctor's main screen asks to dismiss the keyguard; Robolectric's keyguard calls back a
        // null callback unless it is locked.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.KeyguardManager.class)).setKeyguardLocked(true);
        // The activity is built from the splash's launch intent, so it starts the way the launcher
        // would start it.
        mainController = Robolectric.buildActivity(MainActivity.class, StartTest.launchSplash()).setup();
        MainActivity main = mainController.get();
        // The main screen is treated as ready only once its full-screen progress view is no longer
        // visible.
        waitUntil(() -> main.findViewById(R.id.flFullScreenProgresbar).getVisibility() != View.VISIBLE);
        return main;
    }

    /** Picks a drawer item; returns the screen it starts, if any. */
    private static Intent drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling the main looper runs the work the drawer item posted, so any screen it starts is
        // recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Robolectric returns null when nothing was started, which the feedback test relies on.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The first view under root whose text is the given one. */
    private static View withText(View root, String text) {
        // Depth-first and pre-order. contentEquals compares any CharSequence, so styled text still
        // matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null when no view in the tree matches, and callers go on to use the result as a row.
        return null;
    }

    /**
     * Gives the view a fixed 1080 by 20000 pixel box. RecyclerView creates children only for rows
     * that fit, so the great height makes nearly every row a child that withText and
     * findViewByPosition can reach.
     */
    private static void layout(View v) {
        // EXACTLY for both sizes makes the result independent of what the list's content asks for.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    /** The roster screen with its weekly list loaded. */
    private static RecyclerView openRoster(SetScheduleActivity activity) {
        // The list view may not be inflated yet when the activity is handed over, so its id is
        // polled first.
        waitUntil(() -> activity.findViewById(R.id.vpRoasters) != null);
        RecyclerView list = activity.findViewById(R.id.vpRoasters);
        // More than two items means the weekly rows have arrived, not just the list's fixed header
        // items.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        list.setItemAnimator(null); // no change animations: rows are rebound in place
        layout(list);
        return list;
    }

    /** Taps the day's row (it expands), then the first shown view with the given id among the day's rows. */
    private static Intent tapInDay(Activity activity, RecyclerView list, String day, int id) {
        // Climbs from the matching text to the row that is a direct child of the list, because
        // only direct children have an adapter position.
        View row = withText(list, day);
        while (row.getParent() != list) row = (View) row.getParent();
        int at = list.getChildAdapterPosition(row);
        // A following item of type 0 means the day is still collapsed. Clicking an expanded day
        // would collapse it again.
        if (list.getAdapter().getItemViewType(at + 1) == 0) row.performClick(); // not yet expanded
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The click rebinds rows, so the list is laid out again and the day's row is looked up
        // afresh before its position is used.
        layout(list);
        row = withText(list, day);
        while (row.getParent() != list) row = (View) row.getParent();
        int position = list.getChildAdapterPosition(row);
        // Scans the rows after the day's row in order and clicks the first one that holds the id
        // and shows it.
        for (int p = position + 1; ; p++) {
            View child = list.getLayoutManager().findViewByPosition(p);
            View target = child.findViewById(id);
            if (target != null && visibleIn(list, target)) {
                target.performClick();
                // The screen starts the editor for a result, so the intent is read from the
                // for-result record. Tests pass it back later with receiveResult.
                return shadowOf(activity).getNextStartedActivityForResult().intent;
            }
        }
    }

    /**
     * True only when v and every ancestor up to, but not including, root are VISIBLE. A hidden
     * parent hides a view whose own flag is still VISIBLE.
     */
    private static boolean visibleIn(View root, View v) {
        for (; v != root; v = (View) v.getParent()) if (v.getVisibility() != View.VISIBLE) return false;
        return true;
    }

    /**
     * Clicking the box opens a DatePickerDialog. Its date is set, then its positive button is
     * simulated so the box's listener gets the date.
     */
    private static void pickDate(View box, Calendar when) {
        box.performClick();
        // The latest dialog is the one this click opened. The roster test reads it again
        // afterwards to check the end picker's minimum date.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Fills the time slot form: start time, the first offered duration and the consultations. */
    private static void fillSlot(Activity slot, int hour, int minute, String consultations) {
        // The start-time box opens a TimePickerDialog; confirming it hands the hour and minute to
        // the form.
        slot.findViewById(R.id.edtTxt_StartTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        // A duration box that already carries a tag is left as it is. Otherwise the first entry in
        // the dialog's list is chosen.
        if (slot.findViewById(R.id.edtTxt_Duration).getTag() == null) {
            slot.findViewById(R.id.edtTxt_Duration).performClick();
            ListView durations = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
            shadowOf(durations).performItemClick(0);
        }
        ((com.tallevan.sehatkahani.components.TextInputLayout) slot.findViewById(R.id.tilConsultations))
                .getEditText().setText(consultations);
    }

    /**
     * Adds a weekly slot for Monday and Wednesday, refuses two overlapping additions, edits the
     * Monday slot, then deletes it. After each step it checks what the backend stored.
     */
    @Test
    public void doctorAddsAWeeklySlotOnChosenDaysThenEditsAndDeletesIt() {
        String email = doctor();
        SetScheduleActivity activity = StartTest.open(SetScheduleActivity.class, drawer(launchMain(), R.id.nav_set_schedule));
        RecyclerView list = openRoster(activity);
        // Tomorrow to thirty days from now, so both dates lie in the future.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 1);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 30);
        pickDate(list.findViewById(R.id.etbStartDate), start);
        // After this call the latest dialog is the end-date picker. Its minimum date, formatted as
        // year-month-day with %tF, must equal the chosen start date.
        pickDate(list.findViewById(R.id.etbEndDate), end);
        // the end date can't be set before the picked start date
        assertEquals(String.format("%tF", start),
                String.format("%tF", ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMinDate()));

        Intent add = tapInDay(activity, list, activity.getString(R.string.monday), R.id.btnAdd);
        TimeSlotActivity slot = Robolectric.buildActivity(TimeSlotActivity.class, add).setup().get();
        fillSlot(slot, 9, 0, "4");
        // Tapping the "W" day in the form's weekday row adds Wednesday as well, so one save
        // produces two records.
        withText(slot.findViewById(R.id.vWeekDayRow), "W").performClick();
        slot.findViewById(R.id.btn_updateAdd).performClick();
        waitUntil(slot::isFinishing);
        JsonArray stored = get("schedules", email);
        // One record per chosen day. The first argument puts the stored array in the failure
        // message.
        assertEquals(stored.toString(), 2, stored.size());
        // 09:00 is stored as 9 × 60 = 540 minutes. Day 1 is Monday and day 3 is Wednesday, as
        // chosen.
        assertEquals(540, onDay(stored, 1).get("timeStart").getAsInt());
        assertEquals(540, onDay(stored, 3).get("timeStart").getAsInt());

        // back on the roster, the list reloads and Monday shows the slot
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, null);
        // Laying out inside the wait lets rows bound after the reload be found. 10:00 AM is the
        // end of four consultations that start at 09:00.
        waitUntil(() -> { layout(list); return withText(list, "10:00 AM") != null; });

        // an overlapping slot on Monday is refused and nothing is sent
        TimeSlotActivity clash = Robolectric.buildActivity(TimeSlotActivity.class,
                tapInDay(activity, list, activity.getString(R.string.monday), R.id.btnAdd)).setup().get();
        // 09:30 falls inside Monday's 09:00 to 10:00 slot.
        fillSlot(clash, 9, 30, "2");
        clash.findViewById(R.id.btn_updateAdd).performClick();
        assertEquals("Slot(s) are already exist in this duration", ShadowToast.getTextOfLatestToast());
        // The form stays open after the refusal.
        assertTrue(!clash.isFinishing());
        // JsonArray equality compares contents, so an unchanged array shows nothing was sent.
        assertEquals(stored, get("schedules", email));

        // so is a Tuesday slot also chosen for Wednesday, where it overlaps
        TimeSlotActivity other = Robolectric.buildActivity(TimeSlotActivity.class,
                tapInDay(activity, list, activity.getString(R.string.tuesday), R.id.btnAdd)).setup().get();
        // Tuesday itself is free, but the slot also chosen for Wednesday clashes with Wednesday's
        // 09:00 slot, so the whole save is refused.
        fillSlot(other, 9, 30, "2");
        withText(other.findViewById(R.id.vWeekDayRow), "W").performClick();
        // The first refusal left the same toast text behind, so clearing it makes the next
        // assertion prove that this save was refused too.
        ShadowToast.reset();
        other.findViewById(R.id.btn_updateAdd).performClick();
        assertEquals("Slot(s) are already exist in this duration", ShadowToast.getTextOfLatestToast());
        assertTrue(!other.isFinishing());
        assertEquals(stored, get("schedules", email));

        // Taken before editing to show that the edit updates the record in place instead of adding
        // a new one.
        int mondayId = onDay(stored, 1).get("id").getAsInt();
        // edit the Monday slot: 2 consultations
        Intent edit = tapInDay(activity, list, activity.getString(R.string.monday), R.id.ivEdit);
        TimeSlotActivity editing = Robolectric.buildActivity(TimeSlotActivity.class, edit).setup().get();
        // Same start time as before, with two consultations instead of four.
        fillSlot(editing, 9, 0, "2");
        editing.findViewById(R.id.btn_updateAdd).performClick();
        waitUntil(editing::isFinishing);
        stored = get("schedules", email);
        assertEquals(stored.toString(), 2, stored.size());
        JsonObject monday = onDay(stored, 1);
        assertEquals("the edited slot keeps its id", mondayId, monday.get("id").getAsInt());
        assertEquals(2, monday.get("consultationCount").getAsInt());
        // Only the Monday record changes. Wednesday keeps its four consultations, although the two
        // slots were saved together.
        assertEquals(4, onDay(stored, 3).get("consultationCount").getAsInt());
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        // Two consultations from 09:00 end at 09:30, so the rebound row shows the new end.
        waitUntil(() -> { layout(list); return withText(list, "09:30 AM") != null; });

        // delete it
        Intent delete = tapInDay(activity, list, activity.getString(R.string.monday), R.id.btnDelete);
        DeleteRoasterScheduleActivity deleting = Robolectric.buildActivity(DeleteRoasterScheduleActivity.class, delete).setup().get();
        RecyclerView slots = deleting.findViewById(R.id.rvRoasters);
        layout(slots);
        // Ticks the first slot in the delete screen's list. That screen is opened from Monday's
        // row, so the slot removed is Monday's.
        slots.getChildAt(0).findViewById(R.id.itemCheckbox).performClick();
        deleting.findViewById(R.id.btnDelete).performClick();
        waitUntil(deleting::isFinishing);
        stored = get("schedules", email);
        assertEquals(stored.toString(), 1, stored.size());
        // Only the Wednesday record remains.
        assertEquals(3, stored.get(0).getAsJsonObject().get("day").getAsInt());
    }

    /**
     * Checks that the help item opens the terms screen, which loads the terms address into a
     * WebView with JavaScript turned on.
     */
    @Test
    public void helpOpensTheTermsInAWebViewWithJavaScript() {
        signIn("patient", null);
        TermAndConditionActivity terms = StartTest.open(TermAndConditionActivity.class, drawer(launchMain(), R.id.nav_help));
        android.webkit.WebView web = findWebView(terms.getWindow().getDecorView());
        // The shadow records the last address given to loadUrl.
        assertEquals(AppUrls.termsUrl, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    /**
     * Depth-first search of the view tree for the first WebView, or null when there is none.
     */
    private static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /**
     * Submitting with an empty message shows a dialog and starts nothing. With a message it starts
     * a mailto intent that carries the e-mail, the topic and the message.
     */
    @Test
    public void feedbackRefusesAnEmptyMessageThenSendsAnEmailWithTopicAndMessage() {
        signIn("patient", null);
        android.content.Context app = RuntimeEnvironment.getApplication();
        // an e-mail app on the device, so the mailto intent resolves
        android.content.pm.ResolveInfo mailApp = new android.content.pm.ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")), mailApp);
        com.tallevan.sehatkahani.activities.FeedbackActivity feedback = StartTest.open(
                com.tallevan.sehatkahani.activities.FeedbackActivity.class, drawer(launchMain(), R.id.nav_feedback));
        ((TextView) feedback.findViewById(R.id.editTextEmail)).setText("pat@example.com");
        ((android.widget.Spinner) feedback.findViewById(R.id.spinnerFeedbackTopics)).setSelection(2);
        feedback.findViewById(R.id.btnSubmitFeedback).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The refusal is recognised by the field-validation string shown somewhere in the latest
        // dialog's view tree.
        assertTrue("empty message refused", withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                feedback.getString(R.string.onboarding_valid_field)) != null);
        assertEquals(null, shadowOf(feedback).getNextStartedActivity());

        ((TextView) feedback.findViewById(R.id.editTextFeedbackMsg)).setText("Great app");
        feedback.findViewById(R.id.btnSubmitFeedback).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body is laid out as "Email: ", a line with "Topic: ", a blank line, then the
        // message.
        assertEquals("Email: pat@example.com\nTopic: Suggestions\n\nGreat app", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Checks that a row's button in the lab and pharmacy list opens that row's site in the
     * browser, and that closing the list finishes the screen that hosts it.
     */
    @Test
    public void labPharmacyListOpensTheChosenSiteInTheBrowser() throws Exception {
        doctor(); // the patient's drawer opens feedback above; both roles have both items
        // Must run before the list opens, so its logo requests already go through the offline
        // downloader.
        offlinePicasso();
        com.tallevan.sehatkahani.activities.FragmentContainerActivity host = StartTest.open(
                com.tallevan.sehatkahani.activities.FragmentContainerActivity.class, drawer(launchMain(), R.id.nav_lab_pharmacy));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The list is a DialogFragment added to the host screen under the tag "dialog".
        androidx.fragment.app.DialogFragment list = (androidx.fragment.app.DialogFragment)
                host.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView rv = list.getDialog().findViewById(R.id.rv);
        layout(rv);
        // Finds a row by its title text, then climbs to the row's root view to reach that row's
        // button.
        View row = withText(rv, "Dvago");
        while (row.getParent() != rv) row = (View) row.getParent();
        row.findViewById(R.id.btn).performClick();
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://dvago.pk", browser.getDataString());
        // Dismissing the list finishes the host screen, which is checked after the looper runs.
        list.dismiss(); // the list's back arrow
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }

    /** Logos load from a downloader that never goes online: the test contacts no outside host. */
    private static void offlinePicasso() throws Exception {
        // Each load throws IOException, so images fail at once and make no network request.
        com.squareup.picasso.Picasso offline = new com.squareup.picasso.Picasso.Builder(RuntimeEnvironment.getApplication())
                .downloader(new com.squareup.picasso.Downloader() {
                    @Override public okhttp3.Response load(okhttp3.Request request) throws java.io.IOException {
                        throw new java.io.IOException("offline");
                    }
                    @Override public void shutdown() { }
                }).build();
        // Picasso keeps its shared instance in a private static field named "singleton". Setting
        // it by reflection makes code that asks for the shared instance get this offline one.
        java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, offline);
    }

    // ------------------------------------------------------------------ J54 roster on the profile

    /** Calls the backend as the given user, as the doctor's other device would; asserts success. */
    private static void as(String email, String method, String path, String contentType, String body) {
        // Same token lookup as get. The reply body is the assertion message, so a refused call
        // shows the backend's reason.
        Reply reply = request(method, path, backend().state().account(email).token(), contentType, body);
        assertEquals(reply.body, 200, reply.status);
    }

    /** Saves a weekly slot from 09:00 UTC for four 15-minute consultations on the given day. */
    private static void saveWeeklySlot(String email, int day) throws Exception {
        // The slot starts now and ends 30 days later. The L keeps the sum in long: 30 × 24 × 3600
        // × 1000 = 2,592,000,000, which is more than an int can hold.
        long now = System.currentTimeMillis();
        String slots = "[{\"day\":" + day + ",\"timeStart\":540,\"consultationCount\":4,\"duration\":15,\"dateStart\":"
                + now + ",\"dateEnd\":" + (now + 30L * 24 * 3600 * 1000) + "}]";
        // The body is form-encoded. The schedules JSON is URL-encoded, deleteIds is the encoded
        // empty array "[]", and timeZone is UTC.
        as(email, "POST", "schedules", "application/x-www-form-urlencoded",
                "schedules=" + java.net.URLEncoder.encode(slots, "UTF-8") + "&deleteIds=%5B%5D&timeZone=UTC");
    }

    /**
     * A weekly slot saved directly on the backend appears on the doctor's profile with its times,
     * its single day and the fee.
     */
    @Test
    public void theSavedWeeklyRosterShowsOnTheDoctorsProfile() throws Exception {
        String email = doctor();
        saveWeeklySlot(email, 1);
        com.tallevan.sehatkahani.activities.DoctorProfileInPagerActivity profile = StartTest.open(
                com.tallevan.sehatkahani.activities.DoctorProfileInPagerActivity.class, drawer(launchMain(), R.id.nav_profile));
        ViewGroup rows = profile.findViewById(R.id.llViewSchedule);
        // Waits until the profile has built exactly one schedule row.
        waitUntil(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        // 540 minutes is 09:00, and four 15-minute consultations end at 10:00.
        assertEquals("09:00 AM to 10:00 AM", ((TextView) row.findViewById(R.id.tvStartEndTime)).getText().toString());
        ViewGroup days = row.findViewById(R.id.llDays);
        // The row has seven day views. Day 1 shows as the first view, and the other six are GONE.
        for (int i = 0; i < 7; i++) assertEquals("only Monday", i == 0 ? View.VISIBLE : View.GONE, days.getChildAt(i).getVisibility());
        // "Rs. 1500" is the fee that doctor() gave the profile.
        assertTrue(screen(profile), screen(profile).contains("Rs. 1500"));
    }

    // ------------------------------------------------------------------ J55 custom schedule

    /** The roster screen's custom tab, its list loaded with the given number of entries. */
    private static RecyclerView openCustomTab(SetScheduleActivity activity, int entries) {
        // Waits until the custom list is inflated, then selects the second tab to show it.
        waitUntil(() -> activity.findViewById(R.id.rvSpecialEdit) != null);
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView list = activity.findViewById(R.id.rvSpecialEdit);
        list.setItemAnimator(null);
        View empty = activity.findViewById(R.id.tvNotFound);
        // With no entries, waits for the empty-state view to show; otherwise waits for exactly
        // that many laid-out rows. Layout runs on each poll because rows only appear as children
        // after it.
        waitUntil(() -> { layout(list); return entries == 0 ? empty.getVisibility() == View.VISIBLE : list.getChildCount() == entries; });
        return list;
    }

    /** Fills a new partial-schedule entry for tomorrow from the given time. */
    private static Activity newEntry(SetScheduleActivity activity, int hour, int minute, String consultations) {
        // The add button starts the entry screen for a result. The test builds that screen itself
        // from the recorded intent.
        activity.findViewById(R.id.fabAdd).performClick();
        Activity entry = Robolectric.buildActivity(com.tallevan.sehatkahani.activities.SpecialEntryActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Start and end are both tomorrow, so the entry covers one day.
        pickDate(entry.findViewById(R.id.edtTxt_StartDate), tomorrow);
        pickDate(entry.findViewById(R.id.edtTxt_EndDate), tomorrow);
        // The partial-schedule option is chosen before fillSlot fills the start time, duration and
        // consultations.
        entry.findViewById(R.id.rbpartialSchedule).performClick();
        fillSlot(entry, hour, minute, consultations);
        return entry;
    }

    private static String consultationsIn(View row) {
        // The consultation count is read as the value text of the row's title-value view.
        return ((com.tallevan.sehatkahani.components.RedTitleValueView) row.findViewById(R.id.rtvConsultation)).getTvValue().getText().toString();
    }

    /**
     * Adds a one-day custom entry, edits its consultation count, then removes it after confirming.
     * Each step is checked on the backend and in the list.
     */
    @Test
    public void doctorAddsEditsAndRemovesACustomDateEntry() {
        String email = doctor();
        SetScheduleActivity activity = StartTest.open(SetScheduleActivity.class, drawer(launchMain(), R.id.nav_set_schedule));
        RecyclerView list = openCustomTab(activity, 0);

        Activity entry = newEntry(activity, 9, 0, "4");
        entry.findViewById(R.id.btn_updateAdd).performClick();
        waitUntil(entry::isFinishing);
        JsonArray stored = get("custom-schedules", email);
        assertEquals(stored.toString(), 1, stored.size());
        JsonObject saved = stored.get(0).getAsJsonObject();
        assertEquals(540, saved.get("timeStart").getAsInt());
        assertEquals(4, saved.get("consultationCount").getAsInt());
        // A partial-schedule entry is stored as available.
        assertTrue(saved.get("isAvailable").getAsBoolean());

        // back on the list, it reloads and shows the entry
        shadowOf(activity).receiveResult(entry.getIntent(), Activity.RESULT_OK, null);
        waitUntil(() -> { layout(list); return list.getChildCount() == 1; });
        assertEquals("4", consultationsIn(list.getChildAt(0)));

        // edit it: 2 consultations
        list.getChildAt(0).findViewById(R.id.ivEdit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity editing = Robolectric.buildActivity(com.tallevan.sehatkahani.activities.SpecialEntryActivity.class, edit).setup().get();
        ((com.tallevan.sehatkahani.components.TextInputLayout) editing.findViewById(R.id.tilConsultations)).getEditText().setText("2");
        editing.findViewById(R.id.btn_updateAdd).performClick();
        waitUntil(editing::isFinishing);
        stored = get("custom-schedules", email);
        assertEquals(stored.toString(), 1, stored.size());
        // The same clusterId before and after shows that the edit updated the existing entry.
        assertEquals("the same entry", saved.get("clusterId"), stored.get(0).getAsJsonObject().get("clusterId"));
        assertEquals(2, stored.get(0).getAsJsonObject().get("consultationCount").getAsInt());
        assertEquals(540, stored.get(0).getAsJsonObject().get("timeStart").getAsInt());
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        waitUntil(() -> { layout(list); return list.getChildCount() == 1 && "2".equals(consultationsIn(list.getChildAt(0))); });

        // remove it, after confirming
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal happens only after the confirm dialog's positive button. The empty-state view
        // then shows, and the backend holds no entries.
        View empty = activity.findViewById(R.id.tvNotFound);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, get("custom-schedules", email).size());
        layout(list);
        assertEquals(0, list.getChildCount());
    }

    /**
     * A custom entry at 09:30 overlaps a stored 09:00 entry on the same day and is refused. The
     * same entry moved to the next day is accepted.
     */
    @Test
    public void aCustomEntryOverlappingAnotherOnTheSameDayIsRefused() throws Exception {
        String email = doctor();
        saveWeeklySlot(email, 1); // the app checks custom entries for overlaps once a weekly roster exists
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        // Calendar months count from zero, hence the +1 given to SimpleDate.
        long start = new com.tallevan.sehatkahani.entities.SimpleDate(day.get(Calendar.DAY_OF_MONTH),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR)).getDateInMilliSec();
        // Two entries that day, 9:00 and 14:00: the new entry overlaps the first only.
        String fields = ",\"dateEnd\":" + (start + (23 * 60 + 59) * 60000L) + ",\"isAvailable\":true,\"duration\":15,\"consultationCount\":4";
        // 540 and 840 minutes are 09:00 and 14:00.
        as(email, "POST", "custom-schedules", "application/json", "{\"timeZone\":\"UTC\",\"schedules\":[{\"dateStart\":" + start
                + fields + ",\"timeStart\":540},{\"dateStart\":" + start + fields + ",\"timeStart\":840}]}");
        // Read before the app is opened, so it can be compared after the refused save.
        JsonArray stored = get("custom-schedules", email);
        SetScheduleActivity activity = StartTest.open(SetScheduleActivity.class, drawer(launchMain(), R.id.nav_set_schedule));
        // The weekly list is loaded before the custom tab is checked for its two entries.
        openRoster(activity);
        openCustomTab(activity, 2);

        // Two consultations from 09:30 fall inside the 09:00 entry but end well before 14:00.
        Activity entry = newEntry(activity, 9, 30, "2");
        entry.findViewById(R.id.btn_updateAdd).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Slot(s) are already exist in this duration", ShadowToast.getTextOfLatestToast());
        assertTrue(!entry.isFinishing());
        assertEquals(stored, get("custom-schedules", email));

        // The same time on the day after, which has no entry, is accepted.
        day.add(Calendar.DATE, 1);
        // Only the dates change. The start time, duration and consultations filled earlier stay in
        // the form.
        pickDate(entry.findViewById(R.id.edtTxt_StartDate), day);
        pickDate(entry.findViewById(R.id.edtTxt_EndDate), day);
        entry.findViewById(R.id.btn_updateAdd).performClick();
        waitUntil(entry::isFinishing);
    }

    // ------------------------------------------------------------------ J56 settings

    /** Opens settings from the drawer; returns once the profile's settings are shown. */
    private static void openSettings(MainActivity main, java.util.function.BooleanSupplier shown) {
        // The settings view is filled in after the drawer opens it, so the caller passes the state
        // that shows it has loaded.
        drawer(main, R.id.nav_settings);
        waitUntil(shown);
    }

    /** The index of the checked time-to-book choice, -1 while none is (or settings aren't shown). */
    private static int checkedTime(MainActivity main) {
        android.widget.RadioGroup times = main.findViewById(R.id.appointment_time_group);
        // With nothing checked, the id is -1. findViewById(-1) returns null, and
        // indexOfChild(null) returns -1.
        return times == null ? -1 : times.indexOfChild(times.findViewById(times.getCheckedRadioButtonId()));
    }

    /**
     * Doctor settings are saved to the backend, the screen is recreated, and the new instance
     * shows the saved values.
     */
    @Test
    public void doctorSettingsAreSavedAndShownAgainAfterReload() {
        String email = doctor();
        MainActivity main = launchMain();
        // The first time-to-book choice is checked before any change is made.
        openSettings(main, () -> checkedTime(main) == 0);
        android.widget.RadioGroup times = main.findViewById(R.id.appointment_time_group);
        android.widget.Switch instant = main.findViewById(R.id.instant_consultation_switch);
        assertTrue(!instant.isChecked());
        instant.performClick();
        main.findViewById(R.id.mute_notification).performClick();
        // The third choice, index 2, is stored as 3 below.
        times.getChildAt(2).performClick();
        main.findViewById(R.id.btnUpdate).performClick();
        // The old instance is destroyed on save. From here on the shared controller holds the new
        // instance.
        waitUntil(main::isDestroyed); // saved, then the screen is recreated
        assertEquals(main.getString(R.string.setting_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(true, backend().state().setting(email, "instantConsultation"));
        assertEquals(true, backend().state().setting(email, "muteNotifications"));
        assertEquals(3L, backend().state().setting(email, "timeToBookAppointment"));

        // Read from the shared controller, because main is the destroyed instance.
        MainActivity again = mainController.get();
        openSettings(again, () -> checkedTime(again) == 2);
        assertTrue(((android.widget.Switch) again.findViewById(R.id.instant_consultation_switch)).isChecked());
        assertTrue(((android.widget.Switch) again.findViewById(R.id.mute_notification)).isChecked());
    }

    @Test
    public void patientSavesMuteAndSwitchingToUrduRecreatesTheScreen() {
        // Kept so the finally block can restore it. Switching to Urdu changes the JVM's default
        // locale, and later tests would otherwise inherit it.
        java.util.Locale before = java.util.Locale.getDefault();
        // The property is set for this test only and cleared in the finally block.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            String email = signIn("patient", null);
            // Mute is turned on through the backend first, so the settings screen loads it checked
            // and the click below turns it off.
            as(email, "PUT", "settings", "application/x-www-form-urlencoded", "muteNotifications=true");
            MainActivity main = launchMain();
            openSettings(main, () -> main.findViewById(R.id.mute_notification) != null
                    && ((android.widget.Switch) main.findViewById(R.id.mute_notification)).isChecked());
            android.widget.Switch mute = main.findViewById(R.id.mute_notification);
            // The instant-consultation setting is hidden for a patient.
            assertEquals(View.GONE, main.findViewById(R.id.layout_instant_consultation).getVisibility());
            mute.performClick();
            ((android.widget.Spinner) main.findViewById(R.id.lang_spinner)).setSelection(1);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            main.findViewById(R.id.btnUpdate).performClick();
            waitUntil(main::isDestroyed);
            assertEquals(false, backend().state().setting(email, "muteNotifications"));
            // Saving the Urdu choice changes the default locale to "ur".
            assertEquals("ur", java.util.Locale.getDefault().getLanguage());

            MainActivity again = mainController.get();
            // The recreated main screen lays out right to left.
            assertEquals(View.LAYOUT_DIRECTION_RTL, again.getResources().getConfiguration().getLayoutDirection());
            openSettings(again, () -> again.findViewById(R.id.lang_spinner) != null);
            android.widget.Spinner language = again.findViewById(R.id.lang_spinner);
            // The recreated screen preselects the saved language in the spinner.
            assertEquals("Urdu", language.getSelectedItem());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
            java.util.Locale.setDefault(before);
        }
    }

    // ------------------------------------------------------------------ J58 COVID section

    @Test
    public void covidSectionLinksOpenWhatTheyNameAndTalkToDoctorsOpensTheCovidDoctorSearch() {
        // The COVID section's buttons open a video, the dialler, and a self-assessment page. A
        // suspected result and the talk-to-doctor button both lead to the COVID doctor search.
        signIn("patient", null);
        MainActivity main = launchMain();
        drawer(main, R.id.nav_covid_section);
        main.findViewById(R.id.tutorial).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // Compared as given; the address is not built by the test.
        assertEquals("http://www.youtube.com/watch?v=cxLG2wtE7TM", video.getDataString());
        main.findViewById(R.id.help_support).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());

        // the self assessment: a full-screen web page for this patient; a suspected result leads to the doctors
        main.findViewById(R.id.talk_to_doc).performClick();
        android.app.Dialog assessment = ShadowDialog.getLatestDialog();
        android.webkit.WebView web = findWebView(assessment.getWindow().getDecorView());
        com.tallevan.sehatkahani.entities.models.ProfileData me = com.tallevan.sehatkahani.utils.AppPreferences.getProfileData();
        // The assessment address ends with the profile id and the URL-encoded full name, so spaces
        // and other special characters in the name are escaped.
        assertEquals("https://assessment.example/api/v1/user/2/" + me.getId() + "/" + android.net.Uri.encode(me.getFullName()), shadowOf(web).getLastLoadedUrl());
        // A result address whose isCovidSuspected parameter is true is handed to the page's
        // WebViewClient. That closes the dialog and opens the doctor search.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://assessment-result.example/done?isCovidSuspected=true");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!assessment.isShowing());
        assertCovidDoctorSearch(main);

        // The section is opened again, because the doctor search has replaced it in the content
        // frame.
        drawer(main, R.id.nav_covid_section);
        main.findViewById(R.id.doc_se_bat_krwao).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertCovidDoctorSearch(main);
    }

    private static void assertCovidDoctorSearch(MainActivity main) {
        androidx.fragment.app.Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // String.valueOf makes the failure message name whatever fragment is there, or "null".
        assertTrue(String.valueOf(content), content instanceof com.tallevan.sehatkahani.fragments.DoctorSearchFragment);
        // The search fragment is the COVID variant only when its COVID_DOCS argument is true.
        assertTrue(content.getArguments().getBoolean("COVID_DOCS"));
    }
}
