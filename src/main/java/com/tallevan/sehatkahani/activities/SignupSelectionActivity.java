/*
 * Lets the user choose a patient or non-patient sign-up and opens SignUpActivity, or
 * SocialSignUpActivity when the intent says the user came from social sign-in, passing the social
 * profile extras along. At creation it saves a preference flag marking the user as on this screen.
 * It closes itself when the "broadcastEndSignUpProcess" broadcast arrives, and going back also
 * calls goOfflineIfLoggedIn.
 */
package com.tallevan.sehatkahani.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tallevan.sehatkahani.activities.base.SessionActivity;
import com.tallevan.sehatkahani.screens.SignupSelectionPresenter;

import app.ui.base.BaseScreen;
import com.tenpearls.android.utilities.PreferenceUtils;
import app.view.BaseView;

public class SignupSelectionActivity extends SessionActivity {

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void openSignUp(boolean isUserPatient) {
        Intent signup = new Intent(SignupSelectionActivity.this, SignUpActivity.class);
        // The nameIsPatient extra carries the choice: onEmailSignupClicked passes false and
        // onPatientSignupClicked passes true.
        signup.putExtra("nameIsPatient", isUserPatient);
        startActivity(signup);
    }

    private void openSocialSignUp(boolean isUserPatient) {
        Intent signup = new Intent(SignupSelectionActivity.this, SocialSignUpActivity.class);
        signup.putExtra("nameIsPatient", isUserPatient);
        // Copies the name, email and username extras received from the social sign-in step; any
        // that are absent are forwarded as null.
        signup.putExtra("given_name", getIntent().getStringExtra("given_name"));
        signup.putExtra("family_name", getIntent().getStringExtra("family_name"));
        signup.putExtra("email", getIntent().getStringExtra("email"));
        signup.putExtra("username", getIntent().getStringExtra("username"));
        startActivity(signup);
    }

    public boolean isComingFromSocialSignIn() {
        // Defaults to false, so an intent without the flag leads to the plain SignUpActivity.
        return getIntent().getBooleanExtra("isComingFromSocialSignIn",
                false);
    }

    public void goBackInFlow() {
        super.goOfflineIfLoggedIn();
    }

    public void onEmailSignupClicked() {
        if (isComingFromSocialSignIn()) {
            openSocialSignUp(false);
        } else {
            openSignUp(false);
        }
    }

    public void onPatientSignupClicked() {
        if (isComingFromSocialSignIn()) {
            openSocialSignUp(true);
        } else {
            openSignUp(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base back handling, so goOfflineIfLoggedIn is called even though the
        // activity is already going away.
        goBackInFlow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceUtils.saveBoolean(this, "is_user_on_sign_up_selection", true);
        registerReceiver(finishReceiver,new IntentFilter("broadcastEndSignUpProcess"));
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registerReceiver call in onCreate.
        unregisterReceiver(finishReceiver);
        super.onDestroy();

    }
    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new SignupSelectionPresenter(view);
    }
}
