/*
 * Screen for another patient's public profile: while preparing, it reads the PatientData from the
 * extraSearchPatientData intent extra and asks the hosting PatientPublicProfileActivity to load
 * that profile by its id.
 */
package com.tallevan.sehatkahani.screens;

import com.tallevan.sehatkahani.activities.PatientPublicProfileActivity;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

public class PatientPublicProfileView extends BaseFragment{
    public PatientPublicProfileView(BaseView host) {
        super(host);
    }

    @Override
    protected void onPrepare() {
        // The extra is put there by PublicProfileViewHolder.openProfile, which sets only the id;
        // the host must be a PatientPublicProfileActivity for the cast to succeed.
        PatientData searchPatientData = getHostActivity().getIntent().getParcelableExtra("extraSearchPatientData");
        ((PatientPublicProfileActivity)host).loadPatientProfile(searchPatientData.getId());
    }

    @Override
    protected void onLoadContent() {

    }

    @Override
    protected int getProgressBarId() {
        return R.id.progressBar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_public_profile_activity;
    }
}
