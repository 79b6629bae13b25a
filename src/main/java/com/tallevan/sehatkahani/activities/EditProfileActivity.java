/*
 * Collects edited profile fields and an optional photo, then sends them as a patient or doctor
 * profile update depending on the session role. prepareAndSubmit stores the converted fields and
 * the photo in shared fields. submitProfileUpdate then either sends at once or first asks for
 * confirmation, which happens when a patient's company or employee ID, or a doctor's PMDC license,
 * differs from the cached profile. Either send path caches the returned profile, returns it as the
 * activity result, broadcasts the same intent through LocalBroadcastManager and closes the screen.
 */
package com.tallevan.sehatkahani.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.entities.responses.DoctorProfileResponse;
import com.tallevan.sehatkahani.entities.responses.PatientProfileResponse;
import com.tallevan.sehatkahani.screens.EditProfilePresenter;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceUtils;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import app.ui.base.BaseScreen;
import app.view.BaseView;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import com.tallevan.sehatkahani.utils.AppUtils;
import java.util.HashMap;

public class EditProfileActivity extends BaseActivity {
    /**
     * Photo part for the upload; stays null until prepareAndSubmit is given an existing image
     * file, and is not cleared between submissions.
     */
    private MultipartBody.Part photoPart;
    /**
     * Converted form fields read by both send methods; only replaced when prepareAndSubmit gets a
     * non-null map.
     */
    private HashMap<String, RequestBody> profileBody;

    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        return new EditProfilePresenter(baseView);
    }

    @Override
    public String getScreenName() {
        return getString(self());
    }

    /**
     * A patient whose companyId or employeeId differs from the cached profile, or a doctor whose
     * pmdcLicense differs, sees the confirmation dialog first; otherwise the update for the role
     * is sent straight away.
     */
    private void submitProfileUpdate(HashMap<String, String> dataHashMap) {
        if (SessionManager.getInstance().isPatient()) {
            boolean employeeCheck = isCompanyOrEmployeeChanged(dataHashMap.get("companyId"), dataHashMap.get("employeeId"));
            if (employeeCheck) {
                registerAllReceivers();
            } else {
                sendPatientUpdate();
            }
        } else {
            boolean doctorCheck = isPmdcLicenseChanged(dataHashMap.get("pmdcLicense"));
            if (doctorCheck) {
                registerAllReceivers();
            } else {
                registerPushReceivers();
            }
        }
    }

    // Title resource for the requested edit type.
    private int self() {
        // Any value other than the three known edit types falls back to the generic edit_profile
        // title.
        String profileEditType = getIntent().getStringExtra("extraProfileEditType");
        switch (profileEditType) {
            case "extraProfileEditTypeCareer":
                return R.string.edit_career_information;
            case "extraProfileEditTypeBasic":
                return R.string.edit_basic_information;
            case "extraProfileEditTypeContact":
                return R.string.edit_contact_information;
            default:
                return R.string.edit_profile;
        }
    }

    /**
     * Returns false only when both IDs are empty; otherwise each is compared against the cached
     * PatientData, so a change in either one, such as a new employeeId with the same company,
     * returns true.
     */
    private boolean isCompanyOrEmployeeChanged(String companyId, String employeeId) {
        if (TextUtils.isEmpty(companyId) && TextUtils.isEmpty(employeeId)) {
            return false;
        } else return !companyId.equals(((PatientData) AppPreferences.getProfileData()).getCompany().getId()) ||
                !employeeId.equals(((PatientData) AppPreferences.getProfileData()).getEmployeeId());
    }

    private boolean isPmdcLicenseChanged(String pmdcLicense) {
        // An empty license counts as unchanged, so no confirmation is asked for; otherwise it is
        // compared with the license in the cached DoctorData.
        if (TextUtils.isEmpty(pmdcLicense)) return false;
        else return !pmdcLicense.equals(((DoctorData) AppPreferences.getProfileData()).getPmdcLicense());
    }

    /**
     * Runs after the user confirms the dialog and sends the update matching the session role, the
     * same two methods submitProfileUpdate calls without confirmation.
     */
    private void goOfflineIfLoggedIn() {
        if (SessionManager.getInstance().isPatient()) {
            sendPatientUpdate();
        } else {
            registerPushReceivers();
        }
    }

    private void registerAllReceivers() {
        // The dialog message is chosen by role; Cancel only dismisses it and nothing is sent,
        // while OK goes on to goOfflineIfLoggedIn.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        //if role is patient then build differently.
        builder.setMessage(getString(SessionManager.getInstance().isPatient() ? R.string.message_edit_employee_disable : R.string.message_edit_doctor_disable));
        builder.setNegativeButton(R.string.cancel, (dialog, d) -> {
            dialog.cancel();
        });
        builder.setPositiveButton(R.string.ok, (dialog, d) -> {
            goOfflineIfLoggedIn();
        });
        builder.setCancelable(false);
        builder.show();
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction supportFragmentManager = getSupportFragmentManager().beginTransaction();
        supportFragmentManager.add(R.id.flFragmentContainer, fragment);
        supportFragmentManager.commit();
    }

    public void registerPushReceivers() {
        // Doctor update; profileBody and photoPart must already have been set by prepareAndSubmit.
        createInitializer().getProfileService().updateDoctorProfile(profileBody, photoPart, true).enqueue(new ServiceCallback<DoctorProfileResponse>(this, this) {
            @Override
            protected void onSuccess(DoctorProfileResponse dataResponse, int code) {
                // The cached doctor profile is replaced before the result is returned, so later
                // reads from AppPreferences see the new data.
                AppPreferences.saveDoctorProfile(dataResponse.getProfile());
                EditProfileActivity.this.setScreenTitle(EditProfileActivity.this.getString(R.string.profile_updated));
                Intent intent = new Intent("actionProfileUpdated");
                intent.putExtra("extraProfileData", dataResponse.getProfile());
                EditProfileActivity.this.setResult(Activity.RESULT_OK, intent);
                // The same intent that became the activity result is passed here, then
                // onBackPressed closes the screen.
                LocalBroadcastManager.getInstance(EditProfileActivity.this).sendBroadcast(intent);
                EditProfileActivity.this.onBackPressed();
            }

            @Override
            protected void onFailure(ErrorResponse error, int code) {
                EditProfileActivity.this.showError(error.getMessage(), code);
            }
        });
    }

    public void sendPatientUpdate() {
        // Patient counterpart of registerPushReceivers, with the same success and failure handling
        // but caching a patient profile.
        createInitializer().getProfileService().updatePatientProfile(profileBody, photoPart, true).enqueue(new ServiceCallback<PatientProfileResponse>(this, this) {
            @Override
            protected void onSuccess(PatientProfileResponse dataResponse, int code) {
                AppPreferences.savePatientProfile(dataResponse.getProfile());
                EditProfileActivity.this.setScreenTitle(EditProfileActivity.this.getString(R.string.profile_updated));
                Intent intent = new Intent("actionProfileUpdated");
                intent.putExtra("extraProfileData", dataResponse.getProfile());
                EditProfileActivity.this.setResult(Activity.RESULT_OK, intent);
                LocalBroadcastManager.getInstance(EditProfileActivity.this).sendBroadcast(intent);
                EditProfileActivity.this.onBackPressed();
            }

            @Override
            protected void onFailure(ErrorResponse error, int code) {
                EditProfileActivity.this.showError(error.getMessage(), code);
            }
        });
    }

    public void prepareAndSubmit(HashMap<String, String> dataHashMap, File imageFile) {
        // The photo is attached only for a file that exists, and its content type is guessed from
        // the file name's extension.
        if (imageFile != null && imageFile.exists()) {
            RequestBody requestBody = RequestBody.create(AppUtils.mediaTypeOf(imageFile.getName()), imageFile);
            photoPart = MultipartBody.Part.createFormData("photo", imageFile.getName(), requestBody);
        }

        if (dataHashMap != null) {
            profileBody = ServiceUtils.convertHashMapToRequestBody(dataHashMap);
        }
        // Runs only after both fields are set, because every send path reads profileBody and
        // photoPart.
        submitProfileUpdate(dataHashMap);
    }

}
