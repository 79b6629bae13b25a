/*
 * Supplies eight appointment pages to a view pager, one per appointment status. Positions 0 to 7
 * map in parallel to a title string resource in getPageTitle and to a status keyword in getItem,
 * so the two switches must change together. Each page is a new AppointmentListFragment that gets
 * the menu title and the keyword as arguments and the shared TextProvider through setSession.
 */
package com.tallevan.sehatkahani.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tallevan.sehatkahani.callbacks.TextProvider;
import com.tallevan.sehatkahani.fragments.AppointmentListFragment;
import com.tallevan.sehatkahani.screens.EmptyFragment;
import com.sehatkahani.corp.app.R;

public class AppointmentPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    /**
     * Passed unchanged to every list fragment this adapter creates; it is never called here.
     */
    private final TextProvider listener;

    public AppointmentPagerAdapter(FragmentManager fm, Context context, TextProvider session) {
        super(fm);
        this.context = context;
        this.listener = session;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Without a context no resource can be read, so every position, valid or not, is titled
        // "N/A".
        if (context != null) {
            switch (position) {

                case 0:
                    return context.getString(R.string.appointment_all);
                case 1:
                    return context.getString(R.string.appointment_upcoming);
                case 2:
                    return context.getString(R.string.appointment_consulted);
                case 3:
                    return context.getString(R.string.appointment_missed);
                case 4:
                    return context.getString(R.string.appointment_noshow);
                case 5:
                    return context.getString(R.string.appointment_dropped);
                case 6:
                    return context.getString(R.string.appointment_canceled);
                case 7:
                    return context.getString(R.string.appointment_rejected);
                default:
                    return "N/A";
            }
        } else return "N/A";
    }

    /**
     * Left empty, so the base class's removal of the page fragment and the saving of its state do
     * not run when a page leaves the kept range.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 4 takes its title from appointment_noshow but filters by "Expired"; the list
        // fragment receives the keyword, not the title.
        switch (position) {
            case 0:
                return createFragment("All");
            case 1:
                return createFragment("Upcoming");
            case 2:
                return createFragment("Consulted");
            case 3:
                return createFragment("Missed");
            case 4:
                return createFragment("Expired");
            case 5:
                return createFragment("Dropped");
            case 6:
                return createFragment("Cancelled");
            case 7:
                return createFragment("Rejected");
            default:
                return new EmptyFragment();
        }
    }

    /**
     * Builds one page: the arguments carry "title", which is always the appointments menu string,
     * and "consultation", the status keyword, while the listener is set through a setter rather
     * than the Bundle.
     */
    private AppointmentListFragment createFragment(String consultation) {
        AppointmentListFragment alf = new AppointmentListFragment();
        Bundle args = new Bundle();
        args.putString("title", context.getString(R.string.menu_appointments));
        args.putString("consultation", consultation);
        alf.setArguments(args);
        alf.setSession(listener);
        return alf;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and getPageTitle; positions past 7 would get
        // EmptyFragment and "N/A".
        return 8;
    }
}
