/*
 * Robolectric tests that drive the app's sign-in, sign-up, session and password screens against a
 * backend whose recorded state each test reads through backend().state(). The helpers start
 * activities, type into fields, click, and wait for the next started activity, checking its class.
 * Tests chain these steps: they create or sign in an account, move through the screens, and then
 * compare SessionManager's token with the backend's records of tokens, online status, time zone,
 * passwords and logout counts. A static block installs a JVM-wide https handler that answers Graph
 * /me requests from FACEBOOK_USERS, so facebookLogin registers its user before handing a token
 * back. Google results and the Facebook SDK's result are fed to LoginActivity by reflection, and
 * phone sign-up reads the code from PhoneAuthProvider's last sent code.
 */
package com.tallevan.sehatkahani;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.messaging.RemoteMessage;
import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.activities.ChangePasswordActivity;
import com.tallevan.sehatkahani.activities.ForgotPasswordActivity;
import com.tallevan.sehatkahani.activities.LoginActivity;
import com.tallevan.sehatkahani.components.TextInputLayoutNew;
import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.activities.ProfileActivity;
import com.tallevan.sehatkahani.activities.ResetPasswordActivity;
import com.tallevan.sehatkahani.activities.SignUpActivity;
import com.tallevan.sehatkahani.activities.SignupSelectionActivity;
import com.tallevan.sehatkahani.activities.SocialSignUpActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.SocialSignInEntity;
import com.tallevan.sehatkahani.fcm.FCMPushReceiver;
import com.tallevan.sehatkahani.session.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import com.tenpearls.android.utilities.PreferenceUtils;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.TimeZone;

import stubs.backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J04-J16: session plumbing, signing up, in and out, and the passwords. */
public class AuthTest extends AppTestBase {

    // ---------------------------------------------------------------- helpers

    /** Types into an EditText or the EditText of an input layout. */
    private static void type(Activity activity, int id, String text) {
        // The id may name a plain EditText or a layout that wraps one.
        View view = activity.findViewById(id);
        // TextInputLayoutNew is tested before the material TextInputLayout. A view that is neither
        // of these nor an EditText reaches the last cast and throws ClassCastException, which
        // fails the test at the wrong id.
        EditText edit = view instanceof EditText ? (EditText) view
                : view instanceof com.tallevan.sehatkahani.components.TextInputLayoutNew
                ? ((com.tallevan.sehatkahani.components.TextInputLayoutNew) view).getEditText()
                : ((com.google.android.material.textfield.TextInputLayout) view).getEditText();
        // setText replaces the whole content in one change rather than one keystroke at a time.
        edit.setText(text);
    }

    private static void click(Activity activity, int id) {
        // performClick returns true only when a click listener ran, so a wrong id or a button with
        // no handler fails here.
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Waits for the next screen the activity opens and returns its intent. */
    private static Intent nextScreen(Activity activity, Class<?> expected) {
        // peekNextStartedActivity leaves the intent queued, so polling does not lose it. The
        // getNextStartedActivity call below consumes it, so a later call on the same activity
        // waits for the next screen.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The component holds only a class name, so names are compared rather than Class objects.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Callers often pass this intent to launch, so the next screen starts with the extras the
        // app put in it.
        return next;
    }

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and becoming visible. A null
        // intent leaves Robolectric to supply a default one.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Shared so that accounts made by account() can be signed in by login(), and so the sign-up
     * password and its confirmation match.
     */
    private static final String PASSWORD = "Secret#123";

    /** An account made in the backend with {@link #PASSWORD}, with a created profile or none. */
    private static String account(String role, boolean withProfile) {
        // Each call registers another account under the address that newEmail returns for the
        // role.
        String email = newEmail(role);
        backend().state().createAccount(email, PASSWORD, role, "Sara", "Khan");
        // An empty profile map still counts as a saved profile. In j08 an account with a profile
        // reaches MainActivity, and one without a profile reaches ProfileActivity.
        if (withProfile) backend().state().saveProfile(email, new java.util.HashMap<>());
        return email;
    }

    /** Signs in on the login screen with e-mail and password. */
    private static LoginActivity login(String email, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.inputMail, email);
        type(login, R.id.inputPassword, password);
        // The click only starts sign-in, so callers wait for the outcome with nextScreen or by
        // watching the toast.
        click(login, R.id.btnLogin);
        return login;
    }

    /** The main screen of a signed-in user, reached from the launcher as the app does. */
    private static org.robolectric.android.controller.ActivityController<MainActivity> mainScreen() {
        // Stores is_new_user as false before the launch, so the launcher path treats the user as a
        // returning one.
        PreferenceUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_new_user", false);
        // A locked device, so the doctor's request to show over the lock screen is kept pending.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.KeyguardManager.class)).setKeyguardLocked(true);
        // Starts MainActivity with the intent StartTest.launchSplash() returns, so main opens the
        // way the launcher opens it.
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, StartTest.launchSplash()).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS); // PubNub listener attached
        // Returns the controller rather than the activity, so j05 can pause and resume it.
        return main;
    }

    /** Waits for the dialog showing this message and presses its "yes"/"ok" button. */
    private static void confirmDialog(String message) {
        // A one-element array lets the lambda hand out the dialog it finds, because captured
        // locals must be effectively final.
        androidx.appcompat.app.AlertDialog[] found = {null};
        waitUntil(() -> {
            // Scans every dialog shown so far rather than the latest, because another dialog may
            // have opened after the wanted one.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                android.widget.TextView text = d.findViewById(android.R.id.message);
                // contentEquals compares the content of the CharSequence, so a spanned message
                // still matches a plain String. A dialog that is already dismissed is skipped.
                if (d.isShowing() && text != null && message.contentEquals(text.getText())) {
                    // The cast expects an androidx AlertDialog. Any other dialog type that shows
                    // the same message throws ClassCastException here.
                    found[0] = (androidx.appcompat.app.AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        // Presses the positive button, the yes or ok choice.
        found[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted on the main looper, such as dismissing the dialog and any
        // navigation that follows.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs LoginActivity's own social sign-in step, as its Google callback does. */
    private static void socialResult(LoginActivity login, int provider, SocialSignInEntity entity) throws Exception {
        // The private method is found by its exact parameter types (String, SocialSignInEntity),
        // so renaming it or changing its signature gives NoSuchMethodException.
        Method m = LoginActivity.class.getDeclaredMethod("signInWithSocial", String.class, SocialSignInEntity.class);
        m.setAccessible(true);
        // The provider is passed as the string resource for the given id. With R.string.google,
        // j09 gets a sign-up username of the form Google_<id>.
        m.invoke(login, login.getString(provider), entity);
    }

    /** Graph users by access token: Facebook's servers, which can't be reached here, as the tests meet them. */
    private static final java.util.Map<String, JSONObject> FACEBOOK_USERS = new java.util.concurrent.ConcurrentHashMap<>();

    static {
        // An https request for a known token's /me gets that user; any other fails as it does offline.
        java.net.URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new java.net.URLStreamHandler() {
            // Returning null for any protocol other than https keeps the JVM's default handler. A
            // URL stream handler factory can be set only once per JVM, and a second
            // setURLStreamHandlerFactory call throws an Error.
            @Override
            protected java.net.URLConnection openConnection(java.net.URL url) {
                // Each https connection is this anonymous object, so no request leaves the
                // process. connect and disconnect do nothing.
                return new java.net.HttpURLConnection(url) {
                    @Override public void connect() { }
                    @Override public void disconnect() { }
                    @Override public boolean usingProxy() { return false; }
                    // The status is 200 in every case; a failure only shows up as the exception
                    // thrown from getInputStream.
                    @Override public int getResponseCode() { return 200; }
                    @Override public java.io.InputStream getInputStream() throws java.io.IOException {
                        // String.valueOf turns a null query into "null", so the matcher finds no
                        // token instead of throwing. The captured token stops at the next '&'.
                        java.util.regex.Matcher token = java.util.regex.Pattern.compile("access_token=([^&]+)").matcher(String.valueOf(url.getQuery()));
                        // Three conditions must all hold: the host starts with graph., the path
                        // ends in /me, and the token is registered. For example, a /me request on
                        // graph.facebook.com with access_token=token-1001 returns the JSON stored
                        // for user 1001.
                        JSONObject user = url.getHost().startsWith("graph.") && url.getPath().endsWith("/me") && token.find()
                                ? FACEBOOK_USERS.get(token.group(1)) : null;
                        // Any other https URL throws UnknownHostException, as a name lookup fails
                        // on a device without a network.
                        if (user == null) throw new java.net.UnknownHostException(url.getHost());
                        // The body is the stored user's JSON encoded as UTF-8.
                        return new java.io.ByteArrayInputStream(user.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    }
                };
            }
        });
    }

    /**
     * Taps the Facebook button; Facebook's login screen answers with a token for this user, handed back
     * to LoginActivity as the SDK's FacebookActivity does, and the app asks Graph for the user.
     */
    private static void facebookLogin(LoginActivity login, JSONObject user) throws Exception {
        // The click has to start FacebookActivity, and the next line consumes that intent.
        click(login, R.id.btnFacebook);
        Intent facebook = shadowOf(login).getNextStartedActivity();
        assertEquals(com.facebook.FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // The token is made from the user id: id "1001" gives "token-1001", which the handler maps
        // back to this user.
        String token = "token-" + user.getString("id");
        // The user is registered before the result is delivered, so the app's /me request finds
        // it. The map is concurrent because that request may run off the test thread.
        FACEBOOK_USERS.put(token, user);
        // Takes the login request that the SDK packed into the intent, under the key names the SDK
        // itself uses.
        android.os.Parcelable request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // Looks up the SDK's private factory for a successful token result by reflection. A change
        // to its name or parameters makes this throw.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), com.facebook.AccessToken.class);
        result.setAccessible(true);
        // The token carries the SDK's application id and the user's id, grants only the email
        // permission, and has WEB_VIEW as its source; the other fields are null.
        com.facebook.AccessToken accessToken = new com.facebook.AccessToken(token, com.facebook.FacebookSdk.getApplicationId(),
                user.getString("id"), java.util.Collections.singleton("email"), null, null, com.facebook.AccessTokenSource.WEB_VIEW, null, null, null);
        // receiveResult delivers the intent to the login screen's onActivityResult as if
        // FacebookActivity had returned RESULT_OK, with the result under the key the SDK reads.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) result.invoke(null, request, accessToken)));
    }

    // ---------------------------------------------------------------- A. session plumbing

    @Test
    public void j04_pushWithARevokedTokenEndsTheSessionSoLaterPushesAreIgnored() {
        String email = signIn("patient", null);
        // Sets the same application flag that j05 sets before a resume, then revokes the signed-in
        // account's token on the server.
        SehatKahaniApplication.getInstance().setAppEnabled(true);
        backend().state().revokeToken(backend().state().account(email).token());

        // The service is built by Robolectric, and a data message with type "1" is handed straight
        // to onMessageReceived.
        FCMPushReceiver receiver = Robolectric.buildService(FCMPushReceiver.class).create().get();
        receiver.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("type", "1").build());
        // Passes once the stored authorization is empty, meaning the push led the app to clear the
        // session.
        waitUntil(() -> SessionPreferences.getInstance().getAuthorization().isEmpty());
    }

    @Test
    public void j05_j06_resumeFromBackgroundSendsTheTimeZoneAndARevokedTokenLogsOut() {
        String email = signIn("patient", null);
        org.robolectric.android.controller.ActivityController<MainActivity> screen = mainScreen();
        SehatKahaniApplication.getInstance().setAppEnabled(true); // the app went to the background
        // Pausing and then resuming the screen is what triggers the calls the app makes on return
        // from the background.
        screen.pause().resume();
        // The backend's time zone stays null until the call arrives, so the test waits before
        // comparing it with the device's default zone id.
        waitUntil(() -> backend().state().timeZone(email) != null);
        assertEquals(TimeZone.getDefault().getID(), backend().state().timeZone(email));

        // J06: the token is revoked on the server; the next authorized call signs the user out.
        backend().state().revokeToken(SessionManager.getToken());
        // The flag is set again so the second resume is handled like the first.
        SehatKahaniApplication.getInstance().setAppEnabled(true);
        screen.pause().resume();
        // The revoked token makes the resume's authorized call end the session, and the app opens
        // LoginActivity.
        nextScreen(screen.get(), LoginActivity.class);
        // A null token and an empty token both count as signed out.
        assertTrue(SessionManager.getToken() == null || SessionManager.getToken().isEmpty());
    }

    @Test
    public void j07_doctorPresenceSwitchSendsStatusWithoutTheLogoutCall() {
        String email = signIn("doctor", null);
        MainActivity main = mainScreen().get();
        // A baseline taken before the flips, so only logout calls made by the switch could change
        // the count.
        int logouts = backend().state().logoutCount();
        // The switch sits in the first header view of the navigation drawer.
        android.widget.Switch presence = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.presenceSwitch);
        // The expected state is the opposite of the switch's current one, so the test holds
        // whether it starts on or off.
        boolean online = !presence.isChecked();
        presence.performClick(); // the doctor flips the switch
        // Boolean.valueOf(...).equals treats a status the backend has not yet recorded (null) as
        // not matching, and keeps waiting.
        waitUntil(() -> Boolean.valueOf(online).equals(backend().state().online(email)));
        presence.performClick(); // and back
        waitUntil(() -> Boolean.valueOf(!online).equals(backend().state().online(email)));
        assertEquals("the switch does not sign the doctor out on the server", logouts, backend().state().logoutCount());
    }

    // ---------------------------------------------------------------- B. sign-in

    @Test
    public void j08_patientWithProfileReachesMainAndNewDoctorReachesProfile() {
        String patient = account("patient", true);
        // A patient with a saved profile lands on MainActivity.
        nextScreen(login(patient, PASSWORD), MainActivity.class);
        assertTrue(SessionManager.getInstance().isPatient());
        // Signing in also reports the patient as online to the backend.
        waitUntil(() -> Boolean.TRUE.equals(backend().state().online(patient)));

        String doctor = account("doctor", false);
        // A doctor without a profile lands on ProfileActivity. The second sign-in replaces the
        // session token stored by the first.
        nextScreen(login(doctor, PASSWORD), ProfileActivity.class);
        assertEquals(backend().state().account(doctor).token(), SessionManager.getToken());
        assertFalse(SessionManager.getInstance().isPatient());
    }

    @Test
    public void j08_wrongPasswordShowsTheServersMessage() {
        LoginActivity login = login(account("patient", false), "wrong-pass");
        // The toast shows the server's own message. String.valueOf covers the time before any
        // toast exists.
        waitUntil(() -> "Incorrect username or password.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Failing to sign in opens no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(SessionManager.getToken() == null || SessionManager.getToken().isEmpty());
    }

    @Test
    public void j08_threeTapsOnTheHiddenRoleViewsFillNoAccountInAReleaseBuild() {
        LoginActivity login = launch(LoginActivity.class, null);
        // Three rounds, each tapping the doctor view and then the patient view.
        for (int i = 0; i < 3; i++) {
            login.findViewById(R.id.doc).performClick();
            login.findViewById(R.id.patient).performClick();
        }
        // Both fields still hold empty values after the taps, so no account was filled in.
        assertEquals("", ((TextInputLayoutNew) login.findViewById(R.id.inputMail)).getValueForValidator());
        assertEquals("", ((TextInputLayoutNew) login.findViewById(R.id.inputPassword)).getValueForValidator());
    }

    @Test
    public void j09_facebookLoginRunsOnTheInitialisedSdkKnownSocialUserSignsInAndUnknownIsSentToSignUp() throws Exception {
        // Creates the account through social sign-up with username Facebook_1001, so Graph user
        // 1001 maps to this email.
        String email = newEmail("patient");
        // A Facebook user made earlier through social sign-up.
        post("auth/social-signup", "{\"firstName\":\"Fay\",\"lastName\":\"Known\",\"username\":\"Facebook_1001\",\"email\":\""
                + email + "\",\"role\":\"patient\",\"clientId\":\"1579700363202\"}");
        // The SDK initialises as its library sets it up, so the app's /me request after a login is made.
        assertTrue(com.facebook.FacebookSdk.isFullyInitialized());
        // A fresh login screen for each sign-in, because each consumes the activities it starts.
        LoginActivity known = launch(LoginActivity.class, null);
        // Id 1001 matches the registered username, so this user signs in and reaches
        // ProfileActivity with that account's token.
        facebookLogin(known, new JSONObject().put("id", "1001").put("first_name", "Fay").put("last_name", "Known").put("email", email));
        nextScreen(known, ProfileActivity.class);
        assertEquals(backend().state().account(email).token(), SessionManager.getToken());

        // Another Facebook user is not signed in to that account: sign-up gets the Graph user's own id.
        LoginActivity login = launch(LoginActivity.class, null);
        // Id 2002 has no account, so SignupSelectionActivity receives username "Facebook_2002" and
        // the email taken from Graph.
        facebookLogin(login, new JSONObject().put("id", "2002").put("first_name", "Ned").put("last_name", "New").put("email", "ned@example.com"));
        Intent facebookSelection = nextScreen(login, SignupSelectionActivity.class);
        assertEquals("Facebook_2002", facebookSelection.getStringExtra("username"));
        assertEquals("ned@example.com", facebookSelection.getStringExtra("email"));

        // Builds a Google account object from JSON through the library's static factory, with id
        // g-77 and the given names and email.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-77").put("givenName", "Gee")
                .put("familyName", "Mail").put("email", "gee@example.com").put("expirationTime", Long.MAX_VALUE / 2000)
                .put("obfuscatedIdentifier", "x").put("grantedScopes", new org.json.JSONArray()).toString());
        LoginActivity login2 = launch(LoginActivity.class, null);
        // The Google button opens the Play services sign-in hub. That intent is consumed and never
        // answered; socialResult then runs the app's next step with the account's fields.
        click(login2, R.id.btnGoogle);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                shadowOf(login2).getNextStartedActivity().getComponent().getClassName());
        socialResult(login2, R.string.google, new SocialSignInEntity(account.getGivenName(), account.getFamilyName(),
                account.getEmail(), account.getId()));
        // The unknown Google user is sent to sign-up with username "Google_" + id, which gives
        // "Google_g-77".
        Intent selection = nextScreen(login2, SignupSelectionActivity.class);
        assertEquals("Google_g-77", selection.getStringExtra("username"));
        assertEquals("gee@example.com", selection.getStringExtra("email"));
    }

    // ---------------------------------------------------------------- B. sign-up

    @Test
    public void j10_doctorChoiceOpensTheDoctorSignUp() {
        SignupSelectionActivity selection = launch(SignupSelectionActivity.class, null);
        click(selection, R.id.cvDoctor);
        Intent signUp = nextScreen(selection, SignUpActivity.class);
        // The default passed here is true, so the assertion proves the extra was set to false.
        assertFalse(signUp.getBooleanExtra("nameIsPatient", true));
    }

    @Test
    public void j11_patientSignsUpThroughThePhoneCode() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.tvSignUp);
        // SignUpActivity is started with the intent LoginActivity built, so its extras carry over.
        SignUpActivity signUp = launch(SignUpActivity.class, nextScreen(login, SignUpActivity.class));
        String email = newEmail("patient");
        requestTheCode(signUp, email);
        typeTheSentCode(signUp);

        nextScreen(signUp, ProfileActivity.class);
        BackendState.Account account = backend().state().account(email);
        assertEquals("patient", account.role());
        // The company picked at list position 1 in requestTheCode is recorded with id "2", and the
        // employee id is the one typed there.
        assertEquals("2", account.companyId());
        assertEquals("E-42", account.employeeId());
        assertEquals(account.token(), SessionManager.getToken());
    }

    @Test
    public void j11_theCodeDialogStillSignsThePatientUpAfterTheScreenIsRecreated() {
        ActivityController<SignUpActivity> controller =
                Robolectric.buildActivity(SignUpActivity.class, new Intent().putExtra("nameIsPatient", true)).setup();
        String email = newEmail("patient");
        requestTheCode(controller.get(), email);

        // The screen is recreated (a rotation) while the code dialog is up; the restored dialog
        // sends a fresh code, and typing it signs the patient up.
        controller.recreate();
        SignUpActivity signUp = controller.get();
        // Waits for the restored fragment under tag "dialog" to exist and for its waiting view to
        // no longer be shown.
        waitUntil(() -> signUp.getSupportFragmentManager().findFragmentByTag("dialog") != null
                && !signUp.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.waiting).isShown());
        // typeTheSentCode reads the most recent code, which is the one sent after the screen was
        // recreated.
        typeTheSentCode(signUp);

        nextScreen(signUp, ProfileActivity.class);
        assertEquals("patient", backend().state().account(email).role());
    }

    /** Fills a patient's sign-up form and submits it; the code dialog opens once the code is texted. */
    private static void requestTheCode(SignUpActivity signUp, String email) {
        fillSignUp(signUp, email);
        // The local number 03001234567 is sent as +923001234567: the leading 0 is replaced by +92,
        // as the wait below checks.
        type(signUp, R.id.inPhone, "03001234567");
        // The company field opens a picker dialog rather than taking typed text.
        signUp.findViewById(R.id.inCompanyName).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView companies = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // The click uses the adapter's view for position 1, built with no convertView, and passes
        // 1 as both position and id.
        companies.performItemClick(companies.getAdapter().getView(1, null, companies), 1, 1);
        type(signUp, R.id.inEmployeeID, "E-42");
        click(signUp, R.id.btnSignUp);
        // Waits until a code exists and the last number used is the converted one, so the code
        // belongs to this request.
        waitUntil(() -> PhoneAuthProvider.getLastSentCode() != null && "+923001234567".equals(PhoneAuthProvider.getLastPhoneNumber()));
        // Runs the pending main-looper work, so the code dialog is in place before typeTheSentCode
        // looks it up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types the code last texted into the code dialog's six boxes and continues. */
    private static void typeTheSentCode(SignUpActivity signUp) {
        // The fragment must exist under tag "dialog"; if it does not, the getView call throws
        // NullPointerException.
        View otp = signUp.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        String code = PhoneAuthProvider.getLastSentCode();
        int[] boxes = {R.id.a1, R.id.a2, R.id.a3, R.id.a4, R.id.a5, R.id.a6};
        // Puts one character in each box, so the code must have at least six characters or
        // substring throws.
        for (int i = 0; i < 6; i++) ((EditText) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        otp.findViewById(R.id.continueBtn).performClick();
    }

    @Test
    public void j11_doctorSignsUpDirectlyAndAnEmptyRequiredFieldIsRefused() {
        // nameIsPatient false gives the doctor form, which submits without a phone code.
        SignUpActivity signUp = launch(SignUpActivity.class, new Intent().putExtra("nameIsPatient", false));
        String email = newEmail("doctor");
        fillSignUp(signUp, email);
        type(signUp, R.id.inPhone, "03001234567");
        click(signUp, R.id.btnSignUp);
        // Runs the posted work, so a request sent by the first submit would have reached the
        // backend before the null check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull("no PMDC number: refused on the form", backend().state().account(email));

        // With the PMDC number filled in, the second submit goes through.
        type(signUp, R.id.inPMDCNo, "PMDC-9");
        click(signUp, R.id.btnSignUp);
        nextScreen(signUp, ProfileActivity.class);
        assertEquals("PMDC-9", backend().state().account(email).pmdcLicense());
        assertEquals("doctor", backend().state().account(email).role());
    }

    /**
     * Fills the fields both forms share, with the password and its confirmation equal.
     */
    private static void fillSignUp(Activity signUp, String email) {
        type(signUp, R.id.inFirstName, "Sara");
        type(signUp, R.id.inLastName, "Khan");
        type(signUp, R.id.inEmail, email);
        type(signUp, R.id.inPassword, PASSWORD);
        type(signUp, R.id.inConfirmPassword, PASSWORD);
    }

    @Test
    public void j12_socialDoctorSignUpFromTheSelection() {
        // These are the extras LoginActivity passes after a social sign-in: the names, the email,
        // and a username made of provider and id.
        Intent fromLogin = new Intent().putExtra("isComingFromSocialSignIn", true).putExtra("given_name", "Gee")
                .putExtra("family_name", "Mail").putExtra("email", "gee.doc@example.com").putExtra("username", "Google_g-88");
        SignupSelectionActivity selection = launch(SignupSelectionActivity.class, fromLogin);
        click(selection, R.id.cvDoctor);
        SocialSignUpActivity signUp = launch(SocialSignUpActivity.class, nextScreen(selection, SocialSignUpActivity.class));
        type(signUp, R.id.tilPMDCNo, "PMDC-77");
        click(signUp, R.id.btnSignUp);
        nextScreen(signUp, ProfileActivity.class);
        // The account is looked up by username, not by email.
        BackendState.Account account = backend().state().account("Google_g-88");
        assertEquals("gee.doc@example.com", account.email());
        assertEquals("PMDC-77", account.pmdcLicense());
        // An account made by social sign-up has no password.
        assertNull(account.password());
        assertEquals(account.token(), SessionManager.getToken());
    }

    // ---------------------------------------------------------------- B. passwords

    @Test
    public void j13_j14_forgotPasswordThenTheEmailedLinkSetsANewOne() {
        String email = account("patient", false);
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, null);
        type(forgot, R.id.editTxtEmail, email);
        click(forgot, R.id.btnSend);
        // The success layout shows once the reset request has been accepted.
        waitUntil(() -> forgot.findViewById(R.id.layoutForgetPasswordSuccess).getVisibility() == View.VISIBLE);
        // The reset code the backend issued for this email, as the email link would carry it.
        String code = backend().state().lastResetCode(email);
        assertNotNull(code);

        // The email is escaped with Uri.encode so that characters such as '@' or '+' survive the
        // query. LoginActivity handles this VIEW link by opening ResetPasswordActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("app://reset-password?email=" + Uri.encode(email) + "&code=" + code));
        LoginActivity login = launch(LoginActivity.class, link);
        ResetPasswordActivity reset = launch(ResetPasswordActivity.class, nextScreen(login, ResetPasswordActivity.class));
        type(reset, R.id.tilPassword, "Brand#New1");
        type(reset, R.id.tilConfirmPassword, "Brand#New1");
        click(reset, R.id.btnSubmit);
        waitUntil(() -> reset.findViewById(R.id.layoutForgetPasswordSuccess).getVisibility() == View.VISIBLE);
        assertEquals("Brand#New1", backend().state().account(email).password());

        // The new password now signs in. The account has no profile, so it reaches
        // ProfileActivity.
        nextScreen(login(email, "Brand#New1"), ProfileActivity.class);
    }

    @Test
    public void j15_changePasswordSendsCurrentAndNewTheRightWayRound() {
        String email = account("patient", true);
        // Signs in first so the change screen has a session to use.
        nextScreen(login(email, PASSWORD), MainActivity.class);
        ChangePasswordActivity change = launch(ChangePasswordActivity.class, new Intent().putExtra("isComingFromSettings", true));
        type(change, R.id.tilOldPassword, PASSWORD);
        type(change, R.id.tilPassword, "Changed#22");
        type(change, R.id.tilConfirmPassword, "Changed#22");
        click(change, R.id.btnSubmit);
        // Had the current and new passwords been sent swapped, the backend would still hold
        // PASSWORD, so this wait would never pass.
        waitUntil(() -> "Changed#22".equals(backend().state().account(email).password()));
        // The success dialog's OK button closes the change screen.
        confirmDialog(change.getString(R.string.msg_success_password_update));
        assertTrue(change.isFinishing());
    }

    @Test
    public void j16_signOutFromTheDrawerCallsTheServerAndReturnsToLogin() {
        String email = signIn("patient", null);
        MainActivity main = mainScreen().get();
        // A baseline for the logout count. The sign-out item is then triggered through the
        // drawer's menu without opening the drawer.
        int logouts = backend().state().logoutCount();
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_sign_out, 0);
        // Signing out asks for confirmation before it calls the server.
        confirmDialog(main.getString(R.string.msg_signout));
        nextScreen(main, LoginActivity.class);
        // FALSE rather than null shows that the server recorded the user as offline.
        assertEquals(Boolean.FALSE, backend().state().online(email));
        assertTrue(backend().state().logoutCount() > logouts);
        assertTrue(SessionManager.getToken() == null || SessionManager.getToken().isEmpty());
    }
}
