/*
 * Shows a profile fetched by doctor id, either inside this activity or by handing off to
 * DoctorProfileInPagerActivity. loadDoctorProfile runs a request marked retryable and passes the
 * returned profile to showProfile. showProfile builds one extras bundle: favourite icon off, the
 * COVID_DOCS flag copied from the intent with a default of false, the search doctor data only when
 * present, a profile title and the coming-from-chat flag. A DoctorData profile goes to the pager
 * activity with those extras and this activity finishes; any other profile is shown in a
 * ProfileDetailFragment.
 */
package com.tallevan.sehatkahani.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.entities.models.SearchDoctorData;
import com.tallevan.sehatkahani.entities.responses.DoctorProfileResponse;
import com.tallevan.sehatkahani.fragments.ProfileDetailFragment;
import com.tallevan.sehatkahani.screens.PublicProfileFragment;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;
import app.ui.base.BaseScreen;
import app.view.BaseView;

public class PublicProfileActivity extends BaseActivity {
    public void showProfile(ProfileData profileData) {
        FragmentTransaction m = getSupportFragmentManager().beginTransaction();
        Fragment profileFragment = new ProfileDetailFragment();
        Bundle extras = new Bundle();
        extras.putParcelable("extraProfileData", profileData);
        extras.putBoolean("shouldShowFavIcon", false);
        extras.putBoolean("COVID_DOCS", getIntent().getBooleanExtra("COVID_DOCS",false));
        // The search data is forwarded only when the intent carries it, so the receiving screen
        // sees no key rather than a null value.
        SearchDoctorData searchPractice = getIntent().getParcelableExtra("extraSearchDoctorData");
        if(searchPractice != null){
            extras.putParcelable("extraSearchDoctorData", getIntent().getParcelableExtra("extraSearchDoctorData"));
        }
        extras.putString("title", getString(R.string.profile));
        extras.putBoolean("extraIsComingFromChat", true);
        if(profileData instanceof DoctorData){
            // For a doctor, onDetach runs before the pager activity is started and this one is
            // finished, and no fragment is added to the container.
            onDetach();
            Intent docListIntent = new Intent(this, DoctorProfileInPagerActivity.class);
            docListIntent.putExtras(extras);
            startActivity(docListIntent);
            finish();
        }else {
            profileFragment.setArguments(extras);
            m.add(R.id.flFragmentContainerPublicProfile, profileFragment);
        }
        // The commit also runs on the doctor path with an empty transaction; it is allowed after
        // state was saved, and any other exception from it is ignored.
        try {
            m.commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    public void loadDoctorProfile(String doctorId) {
        createInitializer().getDoctorService().getDoctorById(doctorId).setRetryable(true)
                .enqueue(new ServiceCallback<DoctorProfileResponse>(this, this) {
                    @Override
                    protected void onSuccess(DoctorProfileResponse response, int statusCode) {
                        showProfile(response.getProfile());
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    /**
     * Android invokes this two-argument overload only for activities declared to persist across
     * reboots; it adds nothing beyond the base call.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        return new PublicProfileFragment(baseView);
    }

    @Override
    public String getScreenName() {
        return getString(R.string.profile);
    }
}
