/*
 * Pager adapter that serves caller-built fragments and titles from two parallel lists, matched by
 * index.
 */
package com.tallevan.sehatkahani.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class TabsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    /**
     * Both lists are kept by reference. titles must hold at least as many entries as fragments,
     * because getCount uses the fragment list while getPageTitle indexes titles with the same
     * position.
     */
    private List<String> titles;
    private List<Fragment> fragments;

    public TabsPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
