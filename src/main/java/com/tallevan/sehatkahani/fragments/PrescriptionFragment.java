/*
 * Takes the prescription of the hosting PastAppointmentDetailActivity's consultation when the view
 * is created and exposes it through getPrescription2 to a PrescriptionView2 screen. The
 * LoadingView callbacks run BaseFragment's handling and then drive the presenter's progress
 * indicator.
 */
package com.tallevan.sehatkahani.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.activities.PastAppointmentDetailActivity;
import com.tallevan.sehatkahani.entities.Prescription;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.PrescriptionView2;
import app.view.BaseView;
import app.view.LoadingView;
import app.ui.base.BaseScreen;

public class PrescriptionFragment extends BaseFragment implements LoadingView {
    /**
     * Stays null when the past appointment has no consultation.
     */
    private Prescription prescription;

    /**
     * An instance field, unlike the static ones in sibling fragments, so getInstance only sees
     * this object's own field, which nothing here assigns.
     */
    private PrescriptionFragment instance = null;

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mSavedInstance) {

        // getPastAppointment() must be non-null; only a missing consultation is guarded.
        if(((PastAppointmentDetailActivity)getActivity()).getPastAppointment().getConsultation()!=null)
            prescription = ((PastAppointmentDetailActivity)getActivity()).getPastAppointment().getConsultation().getPrescription();

        return super.onCreateView(mInflater, mContainer, mSavedInstance);
    }

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new PrescriptionView2(view);
    }

    /**
     * BaseFragment's setLoading runs first, then the presenter's progress is shown.
     */
    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        presenter.showProgress();
    }

    @Override
    public void hideLoading() {
        // BaseFragment's hideLoading runs first, then the presenter's progress is hidden.
        super.hideLoading();
        presenter.hideProgress();
    }


    /**
     * Returns the instance field when set, otherwise a new fragment that is not stored.
     */
    public PrescriptionFragment getInstance() {
        if (instance == null) {
            return new PrescriptionFragment();
        } else {
            return instance;
        }
    }


    public Prescription getPrescription2() {
        return prescription;
    }
}
