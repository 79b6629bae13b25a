/*
 * Drives the forum screens under Robolectric and checks what they show against what the backend
 * stores for the same user. Each test first seeds questions through call, as another device would.
 * It then opens the main forum page, a category screen or a thread screen by building each next
 * activity from the intent the previous screen started. The row helpers flatten the RecyclerView
 * children into comma-terminated strings such as "Cardiologist 2,". This lets one waitUntil
 * condition compare a whole visible list.
 */
package com.tallevan.sehatkahani;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.activities.ForumParticularActivity;
import com.tallevan.sehatkahani.activities.ForumParticularThreadActivity;
import com.tallevan.sehatkahani.activities.LookupsListActivity;
import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tenpearls.android.utilities.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J47-J49: forum categories, questions and answers. */
public class ForumTest extends AppTestBase {

    @Test
    public void categoriesShowThreadCountsMyQueriesAndTheCategoryFilter() {
        // signIn returns the email that call later turns into a backend token through
        // backend().state().account(email).
        String doctor = signIn("doctor", null);
        String cardiology = specialityId("Cardiologist");
        String dermatology = specialityId("Dermatologist");
        // Seeds two Cardiologist questions from the doctor and one Dermatologist question from a
        // patient, so the list should read "Cardiologist 2," and "Dermatologist 1,", while
        // Pediatrician stays at 0.
        ask(doctor, cardiology, "Is a resting pulse of 50 normal?");
        ask(doctor, cardiology, "Does coffee raise blood pressure?");
        ask(signIn("patient", null), dermatology, "How to treat a rash?");

        MainActivity main = openForum();
        String all = categories(main);
        // contains is used rather than equals because the list holds other specialities too. The
        // comma after each count keeps "Cardiologist 2," from matching a row such as "Cardiologist
        // 20".
        assertTrue(all, all.contains("Cardiologist 2,") && all.contains("Dermatologist 1,") && all.contains("Pediatrician 0,"));

        // The latest signIn was the patient, so with My queries on, only that patient's
        // Dermatologist question is counted and the list must equal exactly "Dermatologist 1,".
        menu(main, R.id.action_my_queries);
        waitUntil(() -> categories(main).equals("Dermatologist 1,"));
        clickText(main.findViewById(R.id.recyclerViewForum), "Dermatologist");
        // The tap does not launch the category screen; the started intent is captured instead, and
        // its target and extras are checked.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ForumParticularActivity.class.getName(), opened.getComponent().getClassName());
        // specialityId returns the id as a string, while the screen receives it as an int extra,
        // hence the parse.
        assertEquals(Integer.parseInt(dermatology), opened.getIntExtra("selectedCategoryId", 0));
        assertTrue(opened.getBooleanExtra("myQueries", false));
        // A second tap on the same action switches My queries off, and the list must come back
        // equal to the earlier snapshot.
        menu(main, R.id.action_my_queries);
        waitUntil(() -> categories(main).equals(all));

        // The category filter: the search action opens the speciality picker (J24).
        menu(main, R.id.action_search);
        // The search action starts the picker as an intent, and the picker is then built from that
        // intent as its own activity.
        Intent pick = shadowOf(main).getNextStartedActivity();
        LookupsListActivity picker = Robolectric.buildActivity(LookupsListActivity.class, pick).setup().get();
        waitUntil(() -> screen(picker).contains("Cardiologist"));
        clickText(picker.findViewById(R.id.rvSpecialities), "Cardiologist");
        assertTrue(picker.isFinishing());
        // The picker's result is handed back to the main screen explicitly, because separately
        // built Robolectric activities do not pass results between themselves.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Filtering on Cardiologist leaves one row carrying its two seeded questions.
        waitUntil(() -> categories(main).equals("Cardiologist 2,"));
    }

    @Test
    public void aQuestionIsAskedEditedAndDeletedAndAnEmptyOneIsRefused() {
        String patient = signIn("patient", null);
        String psychiatry = specialityId("Psychiatrist");
        ForumParticularActivity category = openCategory("Psychiatrist");
        assertEquals("Psychiatrist", category.getSupportActionBar().getTitle().toString());

        category.findViewById(R.id.fab).performClick();
        // A whitespace-only question must be refused. This asserts the field's error and, on the
        // next line, that the backend still holds no question for the category.
        TextInputLayout question = submitDialog(category, "  ");
        assertNotNull("the dialog refuses an empty question", question.getError());
        assertEquals(0, call(patient, "GET", "forums/speciality/" + psychiatry, null).getAsJsonArray().size());

        submitDialog(category, "Can stress cause insomnia?");
        // "0 Edit Delete" means no answers yet, with both owner actions visible. The dialog must
        // also be gone before the test goes on.
        waitUntil(() -> questions(category).equals("Can stress cause insomnia? 0 Edit Delete,") && dialogClosed(category));

        // clickInRow looks for Edit only inside the row showing this topic, so another row's Edit
        // cannot be tapped.
        clickInRow(category.findViewById(R.id.recyclerViewForumQuestions), "Can stress cause insomnia?", "Edit");
        submitDialog(category, "Can stress cause insomnia in teenagers?");
        waitUntil(() -> questions(category).equals("Can stress cause insomnia in teenagers? 0 Edit Delete,"));
        // The category holds one question here, so element 0 is the edited one.
        JsonObject stored = call(patient, "GET", "forums/speciality/" + psychiatry, null).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Can stress cause insomnia in teenagers?", stored.get("topic").getAsString());

        clickInRow(category.findViewById(R.id.recyclerViewForumQuestions), "Can stress cause insomnia in teenagers?", "Delete");
        // Deletion waits for the confirmation dialog, and confirm taps its positive button.
        confirm();
        waitUntil(() -> questions(category).isEmpty());
        assertEquals("Question deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, call(patient, "GET", "forums/speciality/" + psychiatry, null).getAsJsonArray().size());
    }

    @Test
    public void anAnswerIsSeenByOthersEditedAndDeleted() {
        String asker = signIn("doctor", null);
        // The doctor asks, so the patients answering below are not the question's owner.
        ask(asker, specialityId("Pediatrician"), "When should a baby first see a dentist?");

        signIn("patient", null);
        ForumParticularThreadActivity thread = openThread("Pediatrician", "When should a baby first see a dentist?");
        // The " [mine]" marker requires both edit and delete to be visible on the new row.
        answer(thread, "At the first tooth.");
        waitUntil(() -> answers(thread).equals("At the first tooth. [mine],"));
        // findViewById on the activity returns the first btnEdit in the hierarchy, which is the
        // only answer row's button here.
        thread.findViewById(R.id.btnEdit).performClick();
        // Editing an answer reuses the dialog fragment tagged "addQuestionDialog", so submitDialog
        // serves questions and answers alike.
        submitDialog(thread, "By the first birthday.");
        waitUntil(() -> answers(thread).equals("By the first birthday. [mine],"));

        // The second signIn makes later screens act as another patient. That is why the edited
        // answer now shows without [mine].
        signIn("patient", null);
        ForumParticularThreadActivity other = openThread("Pediatrician", "When should a baby first see a dentist?");
        assertEquals("By the first birthday.,", answers(other));
        // The count shows the one answer left by the first patient.
        assertEquals("1", ((TextView) other.findViewById(R.id.txtAnswerCount)).getText().toString());
        answer(other, "Thanks, that helps.");
        waitUntil(() -> answers(other).equals("By the first birthday.,Thanks, that helps. [mine],"));
        RecyclerView list = other.findViewById(R.id.recyclerViewForum);
        list.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        confirm();
        waitUntil(() -> answers(other).equals("By the first birthday.,"));
        assertEquals("Answer deleted", ShadowToast.getTextOfLatestToast());

        // The threadId extra the category screen passed is reused to fetch the thread. Its
        // discussions array holds the answers.
        JsonObject stored = call(asker, "GET", "forums/" + other.getIntent().getIntExtra("threadId", 0), null).getAsJsonObject();
        assertEquals(1, stored.getAsJsonArray("discussions").size());
        assertEquals("By the first birthday.", stored.getAsJsonArray("discussions").get(0).getAsJsonObject().get("response").getAsString());
    }

    // ------------------------------------------------------------------ helpers

    /** The main screen of a saved session, with the drawer's forum page open and loaded. */
    private static MainActivity openForum() {
        // Saved before the splash intent is built and MainActivity starts.
        PreferenceUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_new_user", false);
        Intent intent = StartTest.launchSplash();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Selects the drawer's forum item the same way a menu tap would.
        drawer.getMenu().performIdentifierAction(R.id.nav_forum, 0);
        // Waits until the screen dump names a txtCategory view, meaning at least one category row
        // is bound.
        waitUntil(() -> screen(main).contains("#txtCategory"));
        return main;
    }

    /** The category screen the forum list opens for the named category, loaded. */
    private static ForumParticularActivity openCategory(String name) {
        MainActivity main = openForum();
        clickText(main.findViewById(R.id.recyclerViewForum), name);
        ForumParticularActivity category = Robolectric.buildActivity(ForumParticularActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // An empty category is accepted as loaded once its empty view shows; otherwise at least
        // one question row must exist.
        waitUntil(() -> category.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                || !questions(category).isEmpty());
        return category;
    }

    /** The thread screen of the named question, opened from its category and loaded. */
    private static ForumParticularThreadActivity openThread(String category, String topic) {
        ForumParticularActivity questions = openCategory(category);
        clickText(questions.findViewById(R.id.recyclerViewForumQuestions), topic);
        ForumParticularThreadActivity thread = Robolectric.buildActivity(ForumParticularThreadActivity.class,
                shadowOf(questions).getNextStartedActivity()).setup().get();
        // The thread counts as loaded once its question text equals the topic that was tapped.
        waitUntil(() -> ((TextView) thread.findViewById(R.id.txtQuestion)).getText().toString().equals(topic));
        return thread;
    }

    /** Types an answer into the thread screen and sends it. */
    private static void answer(ForumParticularThreadActivity thread, String text) {
        ((android.widget.EditText) thread.findViewById(R.id.etTxtAnswer)).setText(text);
        thread.findViewById(R.id.btnSend).performClick();
    }

    /** The thread's answers as "text," each, marked [mine] where edit and delete are offered. */
    private static String answers(Activity thread) {
        RecyclerView list = thread.findViewById(R.id.recyclerViewForum);
        StringBuilder out = new StringBuilder();
        // An invisible list ends the loop at once and yields "", so a hidden list reads the same
        // as no answers.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.txtAnswer);
            // Rows without a txtAnswer view are skipped.
            if (text == null) continue;
            out.append(text.getText());
            // Only when both edit and delete are visible is the row marked " [mine]".
            if (row.findViewById(R.id.btnEdit).getVisibility() == View.VISIBLE
                    && row.findViewById(R.id.btnDelete).getVisibility() == View.VISIBLE) out.append(" [mine]");
            out.append(',');
        }
        return out.toString();
    }

    /** Types into the open question or answer dialog and submits it; returns its text field. */
    private static TextInputLayout submitDialog(androidx.fragment.app.FragmentActivity activity, String text) {
        // The dialog fragment and its view appear only after the fragment transaction runs, so
        // both are awaited before the field is read.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("addQuestionDialog") != null
                && activity.getSupportFragmentManager().findFragmentByTag("addQuestionDialog").getView() != null);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("addQuestionDialog").getView();
        TextInputLayout field = dialog.findViewById(R.id.tilQuestion);
        // Only the text is set here; validation happens when btn_Add is tapped.
        field.getEditText().setText(text);
        dialog.findViewById(R.id.btn_Add).performClick();
        // The field is returned so a caller can check the error a refused submission leaves on it.
        return field;
    }

    /**
     * Holds once the dialog fragment tagged "addQuestionDialog" has been removed from the manager.
     */
    private static boolean dialogClosed(androidx.fragment.app.FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("addQuestionDialog") == null;
    }

    /** Answers yes in the confirmation dialog. */
    private static void confirm() {
        // Takes the most recently shown dialog, which must be an androidx AlertDialog or the cast
        // fails.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The category screen's questions as "topic count actions," each. */
    private static String questions(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewForumQuestions);
        StringBuilder out = new StringBuilder();
        // getChildCount covers only the rows the RecyclerView has laid out, not every item in its
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView topic = row.findViewById(R.id.txtQuestion);
            if (topic == null) continue;
            out.append(topic.getText()).append(' ').append(((TextView) row.findViewById(R.id.txtAnswerCount)).getText());
            ViewGroup actions = row.findViewById(R.id.llUpdateDelete);
            // Actions count only when their container is visible. Each visible TextView inside
            // adds its label, for example " Edit Delete".
            for (int j = 0; actions.getVisibility() == View.VISIBLE && j < actions.getChildCount(); j++) {
                View action = actions.getChildAt(j);
                if (action instanceof TextView && action.getVisibility() == View.VISIBLE) out.append(' ').append(((TextView) action).getText());
            }
            out.append(',');
        }
        return out.toString();
    }

    /** Taps the view showing label in the list row that shows text. */
    private static void clickInRow(RecyclerView list, String text, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            // First finds the row showing text. The list is cleared before label is searched in
            // that same row, so the earlier match is not reused.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (found.isEmpty()) continue;
            found.clear();
            list.getChildAt(i).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            // get(0) throws when the matching row has no view showing label.
            found.get(0).performClick();
            return;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The forum list's rows as "name count," each. */
    private static String categories(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewForum);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtCategory);
            TextView count = list.getChildAt(i).findViewById(R.id.txtQuestionCount);
            // Rows without txtCategory are skipped; a row that has one is assumed to have a
            // txtQuestionCount too.
            if (name != null) out.append(name.getText()).append(' ').append(count.getText()).append(',');
        }
        return out.toString();
    }

    /** Taps a toolbar action as the user would. */
    private static void menu(MainActivity main, int id) {
        androidx.appcompat.widget.Toolbar bar = main.findViewById(R.id.toolbar);
        // The test fails if the toolbar's menu does not handle the id.
        assertTrue(bar.getMenu().performIdentifierAction(id, 0));
    }

    /** Taps the list row that shows the given text. */
    private static void clickText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // The whole row is tapped, not the matching text view, because the row carries the
                // click handler.
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static String specialityId(String name) {
        // The lookups are fetched without a user token.
        for (JsonElement e : call(null, "GET", "lookups?type=speciality", null).getAsJsonArray()) {
            if (e.getAsJsonObject().get("value").getAsString().equals(name)) return e.getAsJsonObject().get("id").getAsString();
        }
        throw new AssertionError(name);
    }

    /** Posts a question as the given user from another device. */
    private static void ask(String email, String specialityId, String topic) {
        // Spaces in the topic become '+', as form encoding expects; the topic is otherwise sent as
        // given.
        call(email, "POST", "forums", "type=thread&specialityId=" + specialityId + "&topic=" + topic.replace(" ", "+"));
    }

    /** Calls the backend as the given user (or no one) with a form body; returns the reply's data. */
    private static JsonElement call(String email, String method, String path, String form) {
        // A null email sends the request without a token.
        Reply reply = request(method, path, email == null ? null : backend().state().account(email).token(),
                "application/x-www-form-urlencoded", form);
        // Any status other than 200 fails the test here rather than later inside the JSON parsing.
        assertEquals(200, reply.status);
        // Returns only the "data" member of the reply object.
        return JsonParser.parseString(reply.body).getAsJsonObject().get("data");
    }
}
