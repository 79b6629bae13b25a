/*
 * Hosts the doctor profile pager, with DoctorProfilePagerFragment as the presenter, and holds the
 * ProfileData passed in the "extraProfileData" extra. self() wraps the current profile, and the
 * "extraSearchDoctorData" extra the profile page reads, in a Bundle. onActivityResult replaces the profile when request 29 returns RESULT_OK with data.
 */
package com.tallevan.sehatkahani.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.screens.DoctorProfilePagerFragment;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class DoctorProfileInPagerActivity extends BaseActivity {
    private ProfileData profileData;

    public Bundle self() {
        Bundle args = new Bundle();
        // Falls back to the intent extra while the field is still null, so a caller gets a profile
        // even before onCreate stores it.
        if (profileData == null)
            profileData = getIntent().getExtras().getParcelable("extraProfileData");
        args.putParcelable("extraProfileData", profileData);
        args.putParcelable("extraSearchDoctorData", getIntent().getParcelableExtra("extraSearchDoctorData"));
        return args;
    }

    public ProfileData getProfileData() {
        return profileData;
    }

    public void setProfileData(ProfileData profileData) {
        this.profileData = profileData;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Reads the extra again, overwriting any value cached by self().
        profileData = getIntent().getExtras().getParcelable("extraProfileData");


    }

    public Bundle getIntentExtras() {
        return this.getIntent().getExtras();
    }

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new DoctorProfilePagerFragment(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The base class runs first for every request code.
        super.onActivityResult(requestCode, resultCode, intent);
        // Request Code
        if (requestCode == 29){
            // Result OK
            if(resultCode == RESULT_OK){
                // A result with no intent keeps the current profile. Otherwise the returned
                // "extraProfileData" replaces it for later calls to self().
                if (intent == null)
                    return;
                    setProfileData(intent.getParcelableExtra("extraProfileData"));

            }
        }
    }
}
