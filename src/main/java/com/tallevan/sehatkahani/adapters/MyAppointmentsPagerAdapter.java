/*
 * Provides two appointment tabs, upcoming and past. Each tab is a new AppointmentListFragment
 * whose arguments carry a shared title plus a status filter under the consultation key. getItem
 * remembers the fragment it last created, which getCurrentFragment returns.
 */
package com.tallevan.sehatkahani.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tallevan.sehatkahani.fragments.AppointmentListFragment;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;

public class MyAppointmentsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    /**
     * Last fragment built by getItem, which is not always the visible page, since a pager may
     * build neighbouring pages ahead of time.
     */
    private Fragment currentFragment;

    public MyAppointmentsPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return AppUtils.getString(R.string.tab_upcoming_appointments);
            case 1:
                return AppUtils.getString(R.string.tab_past_consultation);
            default:
                return "";
        }
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // The title is the same for both tabs; only the status filter and, for the past tab,
        // extraTitle differ.
        bundle.putString("title", AppUtils.getString(R.string.menu_my_appointments));
        switch (position) {
            case 0:
                Fragment fragment = new AppointmentListFragment();
                bundle.putString("consultation", "Upcoming");
                fragment.setArguments(bundle);
                currentFragment = fragment;
                return fragment;
            case 1:

                Fragment fragment2 = new AppointmentListFragment();
                // The past tab filters on two statuses joined by a comma, giving
                // Consulted,Dropped.
                String statusQuery = String.format("%s,%s", "Consulted", "Dropped");
                bundle.putString("consultation", statusQuery);
                bundle.putString("extraTitle", AppUtils.getString(R.string.tab_past_consultation));
                fragment2.setArguments(bundle);
                currentFragment = fragment2;

                return fragment2;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Fixed at two to match the cases in getItem and getPageTitle.
        return 2;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
