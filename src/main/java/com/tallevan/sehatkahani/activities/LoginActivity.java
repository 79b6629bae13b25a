/*
 * Runs every way into the app from the login screen: email and password, Facebook, Google, and
 * reset-password deep links. Both social providers finish in signInWithSocial, which builds a
 * username from the provider and account id and calls the backend's social sign-in. A successful
 * login stores the token, role and login data, then hands off to a ProfileLoader with this
 * activity as its listener. When the profile has loaded, the activity updates online status and
 * the FCM token, and the token call's callback routes to the main, profile or signup screen.
 * onNewIntent and onResume share the newIntentReceived flag, so a resume that follows intent
 * delivery skips onDetach.
 */
package com.tallevan.sehatkahani.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.callbacks.ProfileLoadListener;
import com.tallevan.sehatkahani.entities.RegisterFCMTokenInput;
import com.tallevan.sehatkahani.entities.SocialSignInEntity;
import com.tallevan.sehatkahani.entities.responses.FCMTokenRegisterResponse;
import com.tallevan.sehatkahani.profile.ProfileLoader;
import com.tallevan.sehatkahani.screens.BaseFragment;
import com.tallevan.sehatkahani.screens.LoginFragment;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.input.SigninInput;
import com.tallevan.sehatkahani.service.input.UserOnlineOfflineStatusInput;
import com.tallevan.sehatkahani.service.response.LoginResponse;
import com.tallevan.sehatkahani.service.response.SuccessEmptyResponseSK;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.tasks.Logger;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.utils.AppLogger;
import com.tallevan.sehatkahani.utils.AppPreferences;
import app.util.NetworkUtils;
import app.util.StringUtils;
import app.view.BaseView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import java.util.Arrays;

public class LoginActivity extends BaseActivity implements ProfileLoadListener {

    /**
     * Receives Facebook login results, which onActivityResult forwards; onCreate creates it before
     * registerFacebookCallback uses it.
     */
    CallbackManager callbackManager;
    Snackbar noNetworkSnackbar;
    GoogleSignInClient googleSignInClient;
    /**
     * onActivityResult checks this code first, so every result with request code 0 goes to Google
     * sign-in handling and all other codes go to Facebook.
     */
    int googleSignInRequestCode = 0;
    /**
     * Set in onNewIntent and read then cleared in onResume; it is true only between an intent
     * delivery and the next resume.
     */
    private boolean newIntentReceived = false;

    /**
     * Fetches the user's profile from the Graph API asynchronously, logs out of the Facebook SDK,
     * and passes the profile on as a SocialSignInEntity labelled with the Facebook provider
     * string.
     */
    private void requestFacebookProfile(AccessToken accessToken) {

        GraphRequest request = GraphRequest
                .newMeRequest(accessToken, (object, response) -> {
                    SocialSignInEntity entity = new SocialSignInEntity(object);
                    LoginManager.getInstance().logOut();
                    signInWithSocial(getString(R.string.facebook), entity);

                });

        Bundle parameters = new Bundle();
        // Only these four fields are requested; the id becomes part of the backend username in
        // signInWithSocial.
        parameters.putString("fields", "first_name,last_name,email,id");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void startGoogleSignIn() {
        startActivityForResult(googleSignInClient.getSignInIntent(), googleSignInRequestCode);
    }

    /**
     * getResult throws ApiException when sign-in failed, and its status code is shown as text in a
     * snackbar. The account sits in a one-element array so the anonymous listener can read it. The
     * Google client is signed out first, and the backend sign-in runs in the completion callback
     * whether or not sign-out succeeded.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            final GoogleSignInAccount[] account = {task.getResult(ApiException.class)};
            googleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    SocialSignInEntity entity = new SocialSignInEntity(account[0].getGivenName(), account[0].getFamilyName(), account[0].getEmail(), account[0].getId());
                    signInWithSocial(getString(R.string.google), entity);

                }
            });

        } catch (ApiException e) {
            AppLogger.logDebug("RESULT", "signInResult:failed code=" + e.getStatusCode() + e.getMessage());
            Snackbar.make(getRootView(), GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()), Snackbar.LENGTH_LONG).show();
        }
    }

    private void navigateAfterLogin() {
        // A session without the "custom:role" attribute goes to signup selection; one with it is
        // routed by profile state.
        if (SessionManager.getInstance().hasAttribute("custom:role")) {
            String isProfileCreated = SessionManager.getInstance().getUserData().get("isProfileCreated");
            // The stored flag is a string, so only the exact text "true" opens MainActivity;
            // "false" or any other text opens ProfileActivity.
            if (isProfileCreated.equals(Boolean.toString(true)))
                navigateToWithFlags(MainActivity.class, true);
            else navigateToWithFlags(ProfileActivity.class, true);

        } else {
            openSignupSelection();
        }
    }

    private void openSignUp() {
        Intent signupActivity = new Intent(this, SignUpActivity.class);
        signupActivity.putExtra("nameIsPatient", true);
        startActivity(signupActivity);
    }

    private void openSignupSelection() {
        Intent signupActivity = new Intent(this, SignupSelectionActivity.class);
        signupActivity.putExtra("isComingFromSocialSignIn", true);
        startActivity(signupActivity);
    }

    /**
     * Passes the social account's names, email and built username so signup selection can use
     * them; it is reached when social sign-in returns 404.
     */
    private void openSignupSelectionWithSocialData(String firstName, String lastName, String email, String userName) {
        Intent signupActivity = new Intent(this, SignupSelectionActivity.class);
        signupActivity.putExtra("isComingFromSocialSignIn", true);
        signupActivity.putExtra("given_name", firstName);
        signupActivity.putExtra("family_name", lastName);
        signupActivity.putExtra("email", email);
        signupActivity.putExtra("username", userName);
        startActivity(signupActivity);
    }

    private void signInWithSocial(String provider, SocialSignInEntity entity) {
        // A null entity ends the flow here, with no message and no backend call.
        if (entity == null) return;
        // For example, if the provider string resolves to "google" and the account id is "42", the
        // username is "google_42", so the same person gets different usernames under different
        // providers.
        String username = provider + "_" + entity.getId();
        socialSignIn(entity.getFirstName(), entity.getLastName(), entity.getEmail(), username);
    }

    private void socialSignIn(String firstName, String lastName, String email, String userName) {
        // Paired with onDetach, which runs on failure here or after the profile loader reports
        // back.
        onPresenterReady();
        // Social sign-in sends only the built username and this fixed value, with no password.
        SigninInput input = new SigninInput(userName, "1579700363202");
        createInitializer().getAuthService().socialSigninUser(input)
                .enqueue(
                        new ServiceCallback<LoginResponse>(this, this) {
                            @Override
                            protected void onSuccess(LoginResponse data, int httpStatusCode) {
                                // The token, role and login data are stored before the
                                // ProfileLoader is built. The loader gets this activity as its
                                // ProfileLoadListener, so the flow continues in onProfileLoaded or
                                // onProfileError.
                                SessionManager.setToken(data.getAuthData().getToken());
                                AppPreferences.saveRole(data.getAuthData().getRole().getRole());
                                SessionManager.getInstance().setLoginData(data, null);
                                new ProfileLoader(LoginActivity.this, LoginActivity.this, LoginActivity.this,
                                        createInitializer(), LoginActivity.this);
                            }

                            @Override
                            protected void onFailure(ErrorResponse errorResponse, int httpStatusCode) {
                                onDetach();
                                // A 404 is not shown as an error; the user is sent to signup
                                // selection with the social data instead.
                                if (httpStatusCode == 404) {
                                    openSignupSelectionWithSocialData(firstName, lastName, email, userName);
                                    return;
                                }
                                showError(errorResponse.getMessage(), httpStatusCode);

                            }
                        });

    }

    private void handleDeepLink() {
        // Only ACTION_VIEW intents whose URI has a non-blank email parameter open reset password;
        // the code parameter is passed on even when it is absent.
        Intent intent = getIntent();
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null && !StringUtils.isBlank(data.getQueryParameter("email"))) {
                openResetPassword(LoginActivity.this, new String[]{data.getQueryParameter("email"), data.getQueryParameter("code")});
            }
        }
    }

    private void registerFacebookCallback() {
        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onCancel() {
                        // A cancelled Facebook login only sets the activity result; an error has
                        // no handler body.
                        LoginActivity.this.setResult(RESULT_CANCELED);
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        requestFacebookProfile(loginResult.getAccessToken());

                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });

    }

    /**
     * data must hold at least two entries, email then code, or the index access throws.
     * FLAG_ACTIVITY_NEW_TASK lets this static method start the screen from a context that is not
     * an activity.
     */
    public static void openResetPassword(Context context, String[] data) {
        Intent resetPasswordActivity = new Intent(context, ResetPasswordActivity.class);
        resetPasswordActivity.putExtra("email", data[0]);
        resetPasswordActivity.putExtra("code", data[1]);
        resetPasswordActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(resetPasswordActivity);
    }

    private void updateOnlineStatus() {
        // Reports this device id as online. Only success stores the presence flag locally; failure
        // is just logged.
        UserOnlineOfflineStatusInput input = new UserOnlineOfflineStatusInput(NetworkUtils.getDeviceId(LoginActivity.this), true);
        createInitializer().getProfileService().updateUserOnlineOfflineStatus(input)
                .enqueue(new ServiceCallback<SuccessEmptyResponseSK>(LoginActivity.this) {
                    @Override
                    protected void onSuccess(SuccessEmptyResponseSK data, int httpStatusCode) {
                        Logger.getInstance().logInfo("UserStatus", "User status updated");
                        AppPreferences.saveUserPresence(true);
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int httpStatusCode) {
                        Logger.getInstance().logInfo("UserStatus", "User status update failed");
                    }
                });
    }

    @Override
    public void onProfileLoaded() {
        // The status update and the token update run independently, and navigation waits only on
        // the token call's callback.
        onDetach();
        updateOnlineStatus();
        updateFcmToken();

    }

    @Override
    public BaseFragment createPresenter(BaseView view) {
        return new LoginFragment(view);
    }

    public void openForgotPassword() {
        navigateTo(ForgotPasswordActivity.class);
    }

    public void openSignUpPatient() {
        openSignUp();
    }

    public void loginWithFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("email"));
    }

    public void loginWithGoogle() {
        // A new client is built on every call and asks for the email, which is later sent to
        // signup selection.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        googleSignInClient = GoogleSignIn.getClient(this, builder.build());
        startGoogleSignIn();
    }

    public void signInWithEmail(String email, String password) {
        onPresenterReady();
        SigninInput input = new SigninInput(email, password, "1579700363202");
        createInitializer().getAuthService().signinUser(input)
                .enqueue(
                        new ServiceCallback<LoginResponse>(this, this) {
                            @Override
                            protected void onSuccess(LoginResponse data, int httpStatusCode) {
                                // A forced password reset opens onboarding without storing the
                                // token or login data and without calling onDetach.
                                if (data.getAuthData().getForceResetPassword()) {
                                    Intent intent = new Intent(LoginActivity.this, UserOnBoardingActivity.class);
                                    startActivity(intent);
                                } else {
                                    SessionManager.setToken(data.getAuthData().getToken());
                                    AppPreferences.saveRole(data.getAuthData().getRole().getRole());
                                    SessionManager.getInstance().setLoginData(data, null);
                                    new ProfileLoader(LoginActivity.this, LoginActivity.this, LoginActivity.this,
                                            createInitializer(), LoginActivity.this);
                                }
                            }

                            @Override
                            protected void onFailure(ErrorResponse errorResponse, int httpStatusCode) {
                                onDetach();
                                showError(errorResponse.getMessage(), httpStatusCode);

                            }
                        });
    }

    public void showNoNetworkMessage() {
        noNetworkSnackbar = Snackbar.make(getRootView(), getString(R.string.no_network_available), Snackbar.LENGTH_LONG);
        noNetworkSnackbar.show();
    }

    public void updateFcmToken() {
        // Both outcomes call navigateAfterLogin, so a failed token registration never blocks entry
        // into the app.
        RegisterFCMTokenInput input = new RegisterFCMTokenInput(SessionPreferences.getInstance().getFcmToken());
        createInitializer().getProfileService().updateUserFCMTokenForPubnub(input)
                .enqueue(new ServiceCallback<FCMTokenRegisterResponse>(this) {
                    @Override
                    protected void onSuccess(FCMTokenRegisterResponse data, int httpStatusCode) {
                        navigateAfterLogin();
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int httpStatusCode) {
                        navigateAfterLogin();

                    }
                });
    }

    @Override
    public void onProfileError() {
        onDetach();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A Google result is handled here alone; all other request codes go to the Facebook
        // callback manager and then to the base class.
        if (requestCode == googleSignInRequestCode) {
            handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public String getScreenName() {
        return getString(R.string.title_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cookies are cleared before any login attempt can start.
        SessionManager.getInstance().clearCookies();
        // Running the launch intent through onNewIntent handles a deep link that started the
        // activity, and sets newIntentReceived so the first onResume skips onDetach.
        onNewIntent(getIntent());
        // The manager must exist before registerFacebookCallback passes it to LoginManager.
        callbackManager = CallbackManager.Factory.create();
        registerFacebookCallback();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        newIntentReceived = true;
        super.onNewIntent(intent);
        // setIntent must come before handleDeepLink, which reads getIntent.
        setIntent(intent);
        handleDeepLink();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onDetach runs on an ordinary resume but not on the resume right after an intent was
        // delivered.
        if (!newIntentReceived) {
            onDetach();
        }
        newIntentReceived = false;
    }


}
