/*
 * Shows a past appointment's description, or a placeholder when there is none. The text comes from
 * the PastAppointmentDetailActivity that owns the host AppointmentDetailFragment. It is read on
 * prepare and again whenever refreshDescription is called.
 */
package com.tallevan.sehatkahani.screens;

import android.text.TextUtils;
import android.view.View;

import com.tallevan.sehatkahani.activities.PastAppointmentDetailActivity;
import com.tallevan.sehatkahani.fragments.AppointmentDetailFragment;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class PastDescriptionFragment extends BaseScreen {

    private TextView descTextView;

    private TextView noDescriptionView;

    public PastDescriptionFragment(BaseView host) {
        super(host);
    }

    private void setupViews() {
        // The host must be an AppointmentDetailFragment, otherwise this cast throws
        // ClassCastException.
        AppUtils.hideKeyboardFromActivity(((AppointmentDetailFragment) host).getActivity());
        descTextView = (TextView) findView(R.id.txtDesc);
        noDescriptionView = (TextView) findView(R.id.txtNoDescription);
        // The placeholder starts hidden; refreshDescription decides which view shows.
        noDescriptionView.setVisibility(View.GONE);
        refreshDescription();
    }

    public void refreshDescription() {
        // The fragment's activity must also be a PastAppointmentDetailActivity for this cast to
        // succeed.
        String reason = ((PastAppointmentDetailActivity) ((AppointmentDetailFragment) host).getActivity()).getAppointmentDescription();
        // Null and empty strings both take the placeholder branch.
        if (!TextUtils.isEmpty(reason)) {
            descTextView.setText(reason);
            noDescriptionView.setVisibility(View.GONE);
        } else {
            descTextView.setVisibility(View.GONE);
            noDescriptionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepare() {
        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_past_description_fragment;
    }

    @Override
    protected void onLoadContent() {
    }

}
