/*
 * Builds the tab pages for a past appointment's detail screen. A description tab appears only when
 * the appointment has description text, and a notes tab only for non-patient users; prescription
 * and chat-history tabs always follow. buildFragments and buildTitles test the same two conditions
 * in the same order, so title i labels fragment i, and changing one list without the other would
 * mislabel the tabs. Both lists are fixed in the constructor.
 */
package com.tallevan.sehatkahani.adapters;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tallevan.sehatkahani.entities.PastAppointment;
import com.tallevan.sehatkahani.fragments.AppointmentDetailFragment;
import com.tallevan.sehatkahani.fragments.ChatHistoryFragment;
import com.tallevan.sehatkahani.fragments.NotesDisplayFragment;
import com.tallevan.sehatkahani.fragments.PrescriptionFragment;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;

import java.util.ArrayList;

public class PastAppointmentDetailPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;
    private PastAppointment appointment;

    public PastAppointmentDetailPagerAdapter(FragmentManager fm, PastAppointment appointment) {
        super(fm);
        this.appointment = appointment;
        // Example: a patient viewing an appointment with no description gets two pages,
        // Prescription at 0 and Chat at 1; a non-patient viewing one with a description gets four.
        buildFragments();
        buildTitles();
    }

    private void buildFragments() {
        fragments = new ArrayList<>();

        if (!TextUtils.isEmpty(appointment.getDescriptionText())) {
            fragments.add(new AppointmentDetailFragment().getInstance());
        }

        if (!SessionManager.getInstance().isPatient()) {
            fragments.add(new NotesDisplayFragment().getInstance());
        }

        fragments.add(new PrescriptionFragment().getInstance());
        fragments.add(new ChatHistoryFragment().getInstance());
    }

    private void buildTitles() {
        titles = new ArrayList<>();

        if (!TextUtils.isEmpty(appointment.getDescriptionText())) {
            titles.add(AppUtils.getString(R.string.tab_description));
        }

        if (!SessionManager.getInstance().isPatient()) {
            titles.add(AppUtils.getString(R.string.tab_notes));
        }

        titles.add(AppUtils.getString(R.string.tab_prescription));
        titles.add(AppUtils.getString(R.string.tab_chat));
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
        // Each call gives the cached fragment a new, empty Bundle as its arguments.
        Bundle b = new Bundle();
        prepareFragment(fragments.get(position));
        fragments.get(position).setArguments(b);

        return fragments.get(position);
    }

    private void prepareFragment(Fragment fragment) {
    }

    /**
     * Only replaces the stored appointment; the page and title lists built in the constructor are
     * not rebuilt.
     */
    public void setAppointment(PastAppointment appointment) {
        this.appointment = appointment;
    }
}
