/*
 * Launch screen that decides where the user goes. onCreate runs NetworkCheckTask, and its listener
 * either shows a non-cancelable quit dialog or continues to checkFirstLaunch. checkFirstLaunch
 * shows a permission dialog, sends new users to onboarding after a delay, or calls
 * checkSessionAndProceed. A saved token and role start ProfileLoader, whose result opens
 * MainActivity or ProfileActivity. Otherwise the user goes to sign-up if PhoneAuthManager is
 * authenticating, or to login.
 */
package com.tallevan.sehatkahani.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.tallevan.sehatkahani.activities.base.SessionActivity;
import com.tallevan.sehatkahani.callbacks.ProfileLoadListener;
import com.tallevan.sehatkahani.profile.ProfileLoader;
import com.tallevan.sehatkahani.screens.SplashView;
import com.tallevan.sehatkahani.session.PhoneAuthManager;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.tasks.NetworkCheckTask;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.sehatkahani.corp.app.R;

import app.ui.base.BaseScreen;
import com.tenpearls.android.utilities.PreferenceUtils;
import app.view.BaseView;

public class SplashActivity extends SessionActivity implements ProfileLoadListener {

    /**
     * Kept so showPermissionDialog can skip building a second dialog while one is showing, and so
     * the button handler can dismiss it.
     */
    private AlertDialog permissionDialog;

    /** Set when the notification settings screen is opened, so onResume repeats the launch check. */
    private boolean openedNotificationSettings;

    private void checkSessionAndProceed() {

        // Returns without navigating when offline; onNetworkRestored calls this method again.
        if (!checkNetworkConnection()) {
            return;
        }

        if (!TextUtils.isEmpty(SessionManager.getToken())
                && !TextUtils.isEmpty(AppPreferences.getRole())) {
            // Receivers are registered only on this path, and onDestroy unregisters them only when
            // a token exists.
            registerAllReceivers();
            // This activity, which implements ProfileLoadListener, is passed to ProfileLoader; the
            // result arrives in onProfileLoaded or onProfileError.
            new ProfileLoader(this, this, this, createInitializer(), this);
        } else {

            if (PhoneAuthManager.isAuthenticating()) {
                Intent signup = new Intent(this, SignUpActivity.class);
                // Unlike openLogin, this path leaves the splash screen open.
                signup.putExtra("nameIsPatient", true);
                startActivity(signup);
            } else {
                openLogin();
            }

        }
    }

    private void openLogin() {
        navigateTo(LoginActivity.class);
        finish();
    }

    private void checkFirstLaunch() {

            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                // is_new_user defaults to true, so when no value is stored the user goes to
                // onboarding after 1500 ms and this branch never calls checkSessionAndProceed.
                if(PreferenceUtils.getBoolean(this,"is_new_user",true)){
                    new Handler().postDelayed(() -> {
                        navigateToWithFlags(OnBoardingActivity.class, true);
                    }, 1500);
                }
                else {
                    checkSessionAndProceed();
                }

            } else {
                // Reached whenever notifications are disabled, which stops the launch flow until the
                // dialog's settings button is used.
                showPermissionDialog();
            }


    }

    private void showRootedDialog() {

        String message = getString(R.string.message_rooted_phone);
        String title = getString(R.string.app_name);
        String positiveButton = getString(R.string.quit);

        DialogInterface.OnClickListener okClickListener = (dialog, which) -> {
            finish();
        };

        AlertDialog alert;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButton, okClickListener);
        alert = builder.show();
        // The dialog cannot be dismissed by back or an outside touch, so its quit button, which
        // finishes the activity, is the only way out.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);

    }

    private void showPermissionDialog() {
        // Avoids stacking dialogs when the check fails again while this one is still showing.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.permission_requried));
        builder.setMessage(getString(R.string.desc_error_permission_required));
        builder.setPositiveButton(getString(R.string.settings), (dialog, which) -> {
            permissionDialog.dismiss();
            openedNotificationSettings = true;
            AppUtils.openNotificationSettings(SplashActivity.this);
        });
        permissionDialog = builder.show();
    }

    @Override
    public void onProfileLoaded() {
        if (SessionManager.getInstance().hasAttribute("custom:role")) {

            // Only the string "true" counts as a created profile; any other value sends the user
            // to ProfileActivity.
            if (SessionManager.getInstance().getUserData().get("isProfileCreated").equals("true")){
                Intent intent = new Intent(this, MainActivity.class);
                // Notification extras from the launching intent are copied only when the
                // notification_type key is present; displayAlert defaults to false and
                // notificationId to -1.
                if(getIntent()!=null && getIntent().hasExtra(getString(R.string.notification_type))){
                    intent.putExtra(getString(R.string.notification_type), getIntent().getStringExtra(getString(R.string.notification_type)));
                    intent.putExtra("displayAlert", getIntent().getBooleanExtra("displayAlert",false));
                    intent.putExtra("notificationId", getIntent().getIntExtra("notificationId", -1));
                }
                // CLEAR_TASK together with NEW_TASK starts MainActivity in a fresh task without
                // the earlier screens, and finish closes the splash as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                navigateToWithFlags(ProfileActivity.class, true);
            }

        } else {
            openLogin();
        }
    }

    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();
        checkSessionAndProceed();
    }

    @Override
    public void onProfileError() {
        // Any profile load failure logs the user out.
        logoutUser();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkCheckTask networkCheckTask=new NetworkCheckTask();
        // The listener is attached right after execute; its argument tells whether the internet is
        // available: without it the quit dialog shows, with it checkFirstLaunch runs.
        networkCheckTask.execute(0,0,0);
        networkCheckTask.setListener(isInternetAvailable -> {
            if (!isInternetAvailable) {
                showRootedDialog();
            } else {
                checkFirstLaunch();
            }

        });

   }
    @Override
    public void onResume() {
        super.onResume();
        if (openedNotificationSettings) {
            openedNotificationSettings = false;
            checkFirstLaunch();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (SessionManager.getToken() != null) {
            unregisterAllReceivers();
        }
    }

    @Override
    public BaseScreen createPresenter(BaseView view) {
        return new SplashView(view);
    }
}
