/*
 * Shows a past appointment's details in tabs, with a ViewPager whose pages come from an adapter
 * built on the host activity's fragment manager and its past appointment. onPrepare builds the
 * pager and links the tabs to it. showAppointmentDetail replaces the adapter so the pages show the
 * host's current appointment.
 */
package com.tallevan.sehatkahani.screens;

import androidx.viewpager.widget.ViewPager;

import com.tallevan.sehatkahani.activities.PastAppointmentDetailActivity;
import com.tallevan.sehatkahani.adapters.PastAppointmentDetailPagerAdapter;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.google.android.material.tabs.TabLayout;
import com.sehatkahani.corp.app.R;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class PastAppointmentDetailPresenter extends BaseScreen {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PastAppointmentDetailPagerAdapter pagerAdapter;

    public PastAppointmentDetailPresenter(BaseView host) {
        super(host);

    }

    /**
     * The adapter is set before setupWithViewPager so that the tabs are created from the adapter's
     * pages.
     */
    private void bindViews() {

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        setUpAdapter();
        tabLayout.setupWithViewPager(viewPager);

    }

    private void setUpAdapter() {
        pagerAdapter = new PastAppointmentDetailPagerAdapter(((PastAppointmentDetailActivity) host).getSupportFragmentManager(), ((PastAppointmentDetailActivity) host).getPastAppointment());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Builds a new adapter, and a new set of pages, from the appointment the host holds now,
     * instead of updating the existing adapter.
     */
    public void showAppointmentDetail() {
        pagerAdapter = new PastAppointmentDetailPagerAdapter(((PastAppointmentDetailActivity) host).getSupportFragmentManager(), ((PastAppointmentDetailActivity) host).getPastAppointment());
        pagerAdapter.setAppointment(((PastAppointmentDetailActivity) host).getPastAppointment());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onPrepare() {
        bindViews();
    }

    @Override
    public void onLoadContent() {

    }

    @Override
    protected void setTitle2(CharSequence title) {
        super.setTitle2(AppUtils.getString(R.string.past_appointment));
    }

    @Override
    protected int getProgressBarId() {
        return R.id.layoutProgressBar;
    }

    @Override
    protected int getToolbarId() {
        return R.id.includedToolbar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_past_appointment_detail_activity;
    }
}
