/*
 * Submits the onboarding profile form for the signed-in user and then routes them on.
 * updateProfile wraps an optional photo as a multipart part and sends it to the patient or doctor
 * endpoint, chosen by the SessionManager role. A doctor's saved profile leads straight to
 * MainActivity. For a patient, the accepted status saves the profile, opens MainActivity and ends
 * any pending sign-up flow; any other status shows a blocking dialog, and a missing status logs
 * out. The is_user_on_sign_up_selection preference links these steps.
 */
package com.tallevan.sehatkahani.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.responses.DoctorProfileResponse;
import com.tallevan.sehatkahani.entities.responses.PatientProfileResponse;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.screens.ProfileOnboardingFragment;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import com.tenpearls.android.utilities.PreferenceUtils;
import app.view.BaseView;
import app.ui.base.BaseScreen;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import com.tallevan.sehatkahani.utils.AppUtils;
import java.util.HashMap;

public class ProfileActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Acts only while the sign-up preference is true. It clears the flag first, so a repeated call
     * does nothing, then sends the global broadcastEndSignUpProcess intent and finishes this
     * activity.
     */
    private void handleSignUpCompletion() {
        if (PreferenceUtils.getBoolean(this, "is_user_on_sign_up_selection", false)) {
            PreferenceUtils.saveBoolean(this, "is_user_on_sign_up_selection", false);
            sendBroadcast(new Intent("broadcastEndSignUpProcess"));
            finish();
        }
    }

    /**
     * The session is cleared before navigating, so the login screen starts without the old
     * session.
     */
    private void logout() {
        SessionPreferences.getInstance().clearSession();
        navigateToWithFlags(LoginActivity.class, true);
    }

    private void showDisabledMessage() {
        // The sign-up flag is reset so that a later handleSignUpCompletion does nothing. The
        // message wording depends on the role. The dialog cannot be cancelled, so OK is the only
        // way out, and it logs out.
        PreferenceUtils.saveBoolean(this, "is_user_on_sign_up_selection", false);
        String message = SessionManager.getInstance().isPatient() ?
                getString(R.string.message_employee_disable) :
                getString(R.string.message_doctor_disable);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> logout());
        builder.show();
    }

    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        return new ProfileOnboardingFragment(baseView);
    }

    public void updateProfile(HashMap<String, RequestBody> attributes, File file) {
        MultipartBody.Part part = null;
        // With a null file no photo part is built, and the request is sent with a null part. The
        // part's media type comes from AppUtils.mediaTypeOf applied to the file name.
        if (file != null) {
            RequestBody imageBody = RequestBody.create(
                    AppUtils.mediaTypeOf(file.getName()),
                    file
            );
            part = MultipartBody.Part.createFormData("photo", file.getName(), imageBody);
        }
        if (SessionManager.getInstance().isPatient()) updatePatientProfile(attributes, part);
        else updateDoctorProfile(attributes, part);
    }

    public void updateDoctorProfile(HashMap<String, RequestBody> attributes, MultipartBody.Part part) {
        createInitializer().getProfileService().updateDoctorProfile(attributes, part, Boolean.TRUE)
                .enqueue(new ServiceCallback<DoctorProfileResponse>(this, this) {
                    @Override
                    protected void onSuccess(DoctorProfileResponse response, int statusCode) {
                        // The doctor path saves the returned profile without any status check.
                        AppPreferences.saveDoctorProfile(response.getProfile());
                        navigateToWithFlags(MainActivity.class, true);
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    public void updatePatientProfile(HashMap<String, RequestBody> attributes, MultipartBody.Part part) {
        createInitializer().getProfileService().updatePatientProfile(attributes, part, Boolean.TRUE)
                .enqueue(new ServiceCallback<PatientProfileResponse>(this, this) {
                    @Override
                    protected void onSuccess(PatientProfileResponse response, int statusCode) {
                        // The saved phone number is cleared on every successful response, before
                        // the status checks run.
                        AppPreferences.savePhoneNumber(null);
                        if (response == null || response.getProfile() == null ||
                                response.getProfile().getStatus() == null)
                            logout();
                        else {
                            // status 540 lets the patient in, any other status means the account is disabled
                            if (response.getProfile().getStatus().getId() == 540L) {
                                AppPreferences.savePatientProfile(response.getProfile());
                                navigateToWithFlags(MainActivity.class, true);
                                // The sign-up completion check runs after navigation has been
                                // started, and it may finish this activity.
                                handleSignUpCompletion();
                            } else {
                                showDisabledMessage();
                            }
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }
}
