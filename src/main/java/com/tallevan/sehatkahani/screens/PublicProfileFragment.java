/*
 * Hosts the public doctor profile layout and, once the toolbar is set up, starts loading the
 * profile of the doctor named by the launching intent.
 */
package com.tallevan.sehatkahani.screens;

import com.tallevan.sehatkahani.activities.PublicProfileActivity;
import com.tallevan.sehatkahani.entities.models.SearchDoctorData;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

public class PublicProfileFragment extends BaseFragment {
    public PublicProfileFragment(BaseView host) {
        super(host);
    }

    private PublicProfileActivity getProfileActivity() {
        if (host instanceof PublicProfileActivity)
            return (PublicProfileActivity) host;
        return null;
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_public_profile_activity;
    }

    @Override
    protected int getProgressBarId() {
        return R.id.progressBar;
    }

    @Override
    protected void onAfterToolbar() {
        // A SearchDoctorData extra takes priority and supplies the id; without it the plain
        // doctorId string extra is used, and either way the load runs only when the host is a
        // PublicProfileActivity.
        if (getHostActivity().getIntent().getParcelableExtra("extraSearchDoctorData") != null) {
            SearchDoctorData searchDoctorData = getHostActivity().getIntent().getParcelableExtra("extraSearchDoctorData");
            if (getProfileActivity() != null)
                getProfileActivity().loadDoctorProfile(searchDoctorData.getId());
        }
        else {
            String doctorId = getHostActivity().getIntent().getStringExtra("doctorId");
            if (getProfileActivity() != null)
                getProfileActivity().loadDoctorProfile(doctorId);
        }
    }

    @Override
    protected void onLoadContent() {

    }
}
