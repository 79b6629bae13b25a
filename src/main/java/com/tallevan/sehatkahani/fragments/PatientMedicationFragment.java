/*
 * Hosts two child fragments, a PastHistoryFragment used as the form and a LifestyleHistoryFragment
 * used as the list, and puts one of them into the fragment_patient_medication container on
 * request. onCreate reads the consultation argument and creates both children, so showFragment and the
 * getters depend on onCreate having run first; before that they hold null.
 */
package com.tallevan.sehatkahani.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.base.BaseScreen;
import app.view.BaseView;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.MedicalHistoryTabsScreen;
import com.sehatkahani.corp.app.R;

public class PatientMedicationFragment extends BaseFragment {

    private Consultation consultation;
    private LifestyleHistoryFragment medicationListFragment;
    private PastHistoryFragment medicationFormFragment;

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new MedicalHistoryTabsScreen(view);
    }

    public LifestyleHistoryFragment getMedicationListFragment() {
        return medicationListFragment;
    }

    public PastHistoryFragment getMedicationFormFragment() {
        return medicationFormFragment;
    }

    /**
     * displayForm true picks the form child, false the list child. The chosen child gets this
     * fragment's arguments through setArguments before the transaction from fm targets the
     * fragment_patient_medication container with it.
     */
    public void showFragment(boolean displayForm) {
        Fragment f = null;

        if (displayForm) {
            f = getMedicationFormFragment();
        } else {
            f = getMedicationListFragment();
        }

        FragmentManager fm = getActivity().getSupportFragmentManager();

        f.setArguments(getArguments());

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_patient_medication, f);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consultation = getArguments().getParcelable("consultation");
        // In each pair the second assignment replaces the constructed instance, so the fields and
        // getters hold the getInstance results.
        medicationFormFragment = new PastHistoryFragment();
        medicationFormFragment = PastHistoryFragment.getInstance();
        medicationListFragment = new LifestyleHistoryFragment();
        medicationListFragment = LifestyleHistoryFragment.getInstance();
    }
}
