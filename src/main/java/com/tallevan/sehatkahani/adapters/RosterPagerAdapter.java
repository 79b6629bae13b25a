/*
 * Supplies the two roster tabs to a view pager, the regular schedule and special edits, titled
 * from string resources and built as a new fragment on each request.
 */
package com.tallevan.sehatkahani.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tallevan.sehatkahani.fragments.CustomScheduleFragment;
import com.tallevan.sehatkahani.fragments.ScheduleFragment;
import com.tallevan.sehatkahani.screens.EmptyFragment;
import com.sehatkahani.corp.app.R;

public class RosterPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;

    public RosterPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.roster);
            case 1:
                return context.getString(R.string.special_edit);
            default:
                // Other positions get the base class title, which PagerAdapter returns as null.
                return super.getPageTitle(position);
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ScheduleFragment();
            case 1:
                return new CustomScheduleFragment();
            default:
                // Not reached while getCount returns 2, but it keeps the result non-null.
                return new EmptyFragment();
        }
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases in getItem and getPageTitle.
        return 2;
    }
}
