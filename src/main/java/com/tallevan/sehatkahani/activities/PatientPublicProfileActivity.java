/*
 * Loads a patient's public profile by id and shows it in a ProfileDetailFragment. The
 * PatientPublicProfileView presenter calls loadPatientProfile. On success the fragment is added
 * with the profile, a profile title and the coming-from-chat flag as arguments; on failure the
 * message goes to showError.
 */
package com.tallevan.sehatkahani.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tallevan.sehatkahani.activities.base.SessionActivity;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.entities.responses.PatientProfileResponse;
import com.tallevan.sehatkahani.fragments.ProfileDetailFragment;
import com.tallevan.sehatkahani.screens.PatientPublicProfileView;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;
import app.ui.base.BaseScreen;
import app.view.BaseView;

public class PatientPublicProfileActivity extends SessionActivity {
    private void showProfileFragment(ProfileData patientProfile) {
        FragmentTransaction m = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new ProfileDetailFragment();
        fragment.setArguments(buildProfileArgs(patientProfile));
        // Uses add rather than replace, so each successful load stacks another fragment in the
        // container.
        m.add(R.id.flFragmentContainerPublicProfile, fragment);
        // commitAllowingStateLoss lets a response that arrives after the activity saved its state
        // still commit instead of throwing IllegalStateException; the added fragment may then be
        // missing after a restore.
        m.commitAllowingStateLoss();
    }

    private Bundle buildProfileArgs(ProfileData profileData) {
        Bundle extras = new Bundle();
        extras.putParcelable("extraProfileData", profileData);
        extras.putString("title", getString(R.string.profile));
        // The coming-from-chat flag is always set to true here, whatever screen opened this
        // activity.
        extras.putBoolean("extraIsComingFromChat", true);
        return extras;
    }

    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        return new PatientPublicProfileView(baseView);
    }

    public void loadPatientProfile(String patientId) {
        createInitializer().getProfileService().getPatientById(patientId).setRetryable(true)
                .enqueue(new ServiceCallback<PatientProfileResponse>(this, this) {
                    @Override
                    protected void onSuccess(PatientProfileResponse response, int statusCode) {
                        showProfileFragment(response.getProfile());
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    @Override
    public String getScreenName() {
        return getString(R.string.profile);
    }
}
