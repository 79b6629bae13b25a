/*
 * Shows a doctor's career information on a CareerInformationFragment2 screen inside
 * DoctorProfileInPagerActivity, refreshing it each time the pager makes this page visible. The
 * doctor shown comes from the activity, not from the "extraProfileData" argument that
 * getProfileData reads.
 */
package com.tallevan.sehatkahani.fragments;

import android.os.Bundle;

import com.tallevan.sehatkahani.activities.DoctorProfileInPagerActivity;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.CareerInformationFragment2;

import app.ui.base.BaseScreen;
import app.view.BaseView;

/**
 * Shows the career information of the doctor held by {@link DoctorProfileInPagerActivity}.
 */
public class ProfileFragment3 extends BaseFragment {

    /**
     * Needs arguments to have been set; returns null when the key is absent.
     */
    public ProfileData getProfileData(){
        return getArguments().getParcelable("extraProfileData");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new CareerInformationFragment2(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only on becoming visible with the expected activity and screen; the activity's
        // profile data must be a DoctorData for the cast, and the screen then redraws from it.
        if (isVisibleToUser){
            if (getActivity() instanceof DoctorProfileInPagerActivity){
                if (presenter instanceof CareerInformationFragment2){
                    CareerInformationFragment2 careerInfo = (CareerInformationFragment2)presenter;
                    careerInfo.doctor = (DoctorData)((DoctorProfileInPagerActivity)getActivity()).getProfileData();
                    careerInfo.populateViews();
                }
            }
        }
    }
}
