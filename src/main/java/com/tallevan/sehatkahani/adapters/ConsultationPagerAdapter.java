/*
 * Builds the tabs of one consultation screen. A chat tab comes first, then case management and
 * notes tabs only when the session user is not a patient, then prescription, past appointment and
 * medication tabs. Fragments and titles are created once in the constructor in matching order, so
 * a patient sees four tabs and any other user sees six. getItem gives each cached fragment a new
 * Bundle holding the consultation, and the accessors expose the chat, notes and case fragments to
 * the host.
 */
package com.tallevan.sehatkahani.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.fragments.CaseManagementFragment;
import com.tallevan.sehatkahani.fragments.ChatFragment;
import com.tallevan.sehatkahani.fragments.ConsultationNotesFragment;
import com.tallevan.sehatkahani.fragments.PastAppointmentsFragment;
import com.tallevan.sehatkahani.fragments.PatientMedicationFragment;
import com.tallevan.sehatkahani.fragments.PrescriptionFragment2;
import com.tallevan.sehatkahani.listeners.GenericActionListener;
import com.tallevan.sehatkahani.listeners.SingleActionListener;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;

import java.util.ArrayList;

/**
 * Pager adapter for the consultation tabs
 */
public class ConsultationPagerAdapter extends FragmentStatePagerAdapter {


    private final Consultation consultation;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;
    private ChatFragment chatFragment;
    /**
     * Holds a ConsultationNotesFragment; for patients it stays null, as does caseFragment.
     */
    private ConsultationNotesFragment prescriptionFragment;
    private CaseManagementFragment caseFragment;
    private GenericActionListener caseListener;


    public ConsultationPagerAdapter(FragmentManager fm, Consultation consultation, GenericActionListener  listener) {
        super(fm);

        // Assigned before createFragments because the case fragment reads caseListener while it is
        // being built; moving this line later would hand that fragment null.
        this.caseListener = listener;
        // create fragment list
        createFragments();
        // create titles
        createTitles();

        // Only read later in getItem, so setting it after the fragments exist is enough.
        this.consultation = consultation;
    }

    /**
     * create all the fragments
     */
    private void createFragments() {
        // The tab order here must match createTitles, because getPageTitle and getItem index both
        // lists with the same position.
        fragments = new ArrayList<>();
        this.chatFragment = new ChatFragment();
        fragments.add(chatFragment);
        if (!SessionManager.getInstance().isPatient()) {
            caseFragment = new CaseManagementFragment();
            caseFragment.setListener(caseListener);
            fragments.add(caseFragment);
            prescriptionFragment = new ConsultationNotesFragment();
            fragments.add(prescriptionFragment);
        }
        fragments.add(new PrescriptionFragment2());
        fragments.add(new PastAppointmentsFragment());
        fragments.add(new PatientMedicationFragment());
    }

    /**
     * create titles for fragments
     */
    private void createTitles() {
        titles = new ArrayList<>();
        titles.add(AppUtils.getString(R.string.tab_chat));

        if (!SessionManager.getInstance().isPatient()) {
            titles.add(AppUtils.getString(R.string.casetab));
            titles.add(AppUtils.getString(R.string.tab_notes));
        }

        titles.add(AppUtils.getString(R.string.tab_prescription));
        titles.add(AppUtils.getString(R.string.tab_past_consultation));

        titles.add(AppUtils.getString(R.string.tab_medication));
    }


    /**
     * Call this only when the user is not a patient. Otherwise caseFragment is null, and this
     * method, refreshCase and getCaseListener throw NullPointerException.
     */
    public boolean isCaseFragmentReady() {
        return caseFragment.hasActiveCase();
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
        // send data to fragment and return it

        Bundle bundle = new Bundle();
        // A fresh Bundle is built on every call, and the same cached fragment instance has its
        // arguments replaced each time.
        bundle.putParcelable("consultation", consultation);

        Fragment fragment = fragments.get(position);
        onFragmentSelected(fragment);
        fragment.setArguments(bundle);
        return fragment;
    }


    private void onFragmentSelected(Fragment fragment) {
    }

    public void refreshCase() {
        caseFragment.setRefreshPending(true);
    }

    /**
     * Returns the case fragment through its SingleActionListener type.
     */
    public SingleActionListener getCaseListener() {
        return caseFragment;
    }

    public final ChatFragment getChatFragment() {
        return chatFragment;
    }

    public final ConsultationNotesFragment getPrescriptionFragment() {
        return prescriptionFragment;
    }
}
