/*
 * Supplies profile setup pages to a view pager (basic info, location lookup and expertise, in that
 * order), building a new fragment on each request.
 */
package com.tallevan.sehatkahani.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tallevan.sehatkahani.fragments.ExpertiseFragment;
import com.tallevan.sehatkahani.fragments.LocationLookupFragment;
import com.tallevan.sehatkahani.fragments.BasicInfoFragment;
import com.tallevan.sehatkahani.screens.EmptyFragment;

public class PatientPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * When true, only the first two pages exist, so ExpertiseFragment is never requested.
     */
    private final boolean twoTabs;

    public PatientPagerAdapter(FragmentManager fm, boolean twoTabs) {
        super(fm);
        this.twoTabs = twoTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0:
                return new BasicInfoFragment();

            case 1:
                return new LocationLookupFragment();

            case 2:
                return new ExpertiseFragment();

            default:
                // Not reached for counts of 2 or 3, but it keeps getItem non-null for any other
                // position.
                return new EmptyFragment();

        }
    }

    @Override
    public int getCount() {
        return twoTabs ? 2 : 3;
    }
}
