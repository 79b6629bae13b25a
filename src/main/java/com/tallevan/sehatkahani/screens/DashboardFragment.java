/*
 * Hosts a tabbed ViewPager whose pages come from MyAppointmentsPagerAdapter, built on the host
 * NotificationsFragment's fragment manager. It asks the host to load notifications with 0 when
 * prepared, and to refresh them on every resume.
 */
package com.tallevan.sehatkahani.screens;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tallevan.sehatkahani.adapters.MyAppointmentsPagerAdapter;
import com.tallevan.sehatkahani.fragments.NotificationsFragment;
import com.google.android.material.tabs.TabLayout;
import com.sehatkahani.corp.app.R;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class DashboardFragment extends BaseScreen {
    private MyAppointmentsPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public DashboardFragment(BaseView host) { super(host); }

    private void initViews() {
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewpager);
    }

    private void setupPager(ViewPager viewPager) {
        pagerAdapter = new MyAppointmentsPagerAdapter(((NotificationsFragment) host).getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Valid only after onPrepare has created the pager adapter.
     */
    public Fragment getCurrentFragment() { return pagerAdapter.getCurrentFragment(); }

    @Override protected int getLayoutId() { return R.layout.view_dashboard_fragment; }

    @Override protected void onLoadContent() { }

    @Override public void onPrepare() {
        initViews();
        setupPager(viewPager);
        // Must follow setupPager, because setupWithViewPager builds its tabs from the adapter
        // already set on the pager.
        tabLayout.setupWithViewPager(viewPager);
        ((NotificationsFragment) host).loadNotifications(0);
    }

    @Override public void onResume() {
        super.onResume();
        ((NotificationsFragment) host).refreshData();
    }
}
