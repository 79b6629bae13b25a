/*
 * Shows the notes of the past appointment held by the hosting PastAppointmentDetailActivity, using
 * a NotePresenter as the screen.
 */
package com.tallevan.sehatkahani.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.activities.PastAppointmentDetailActivity;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.NotePresenter;
import app.view.BaseView;
import app.ui.base.BaseScreen;

public class NotesDisplayFragment extends BaseFragment {
    private final static String TAG = NotesDisplayFragment.class.getSimpleName();

    private static NotesDisplayFragment instance = null;


    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mSavedInstance) {
        return super.onCreateView(mInflater, mContainer, mSavedInstance);
    }

    @Override
    public BaseScreen createPresenter(BaseView view) {
        return new NotePresenter(view);
    }

    /**
     * Returns the static instance if set, else a new fragment that is not kept in instance.
     */
    public NotesDisplayFragment getInstance() {
        if (instance == null) {
            return new NotesDisplayFragment();
        } else {
            return instance;
        }
    }


    /**
     * The host must be a PastAppointmentDetailActivity. The method returns the empty string when
     * the activity has no past appointment or that appointment has no consultation; otherwise it
     * returns the consultation's notes as they are.
     */
    public String getNotes() {

        if(((PastAppointmentDetailActivity)getActivity()).getPastAppointment()!=null&&((PastAppointmentDetailActivity)getActivity()).getPastAppointment().getConsultation()!=null){

            return  ((PastAppointmentDetailActivity)getActivity()).getPastAppointment().getConsultation().getNotes();
        }
        return "";

    }
}
