/*
 * Edits the notes of the consultation passed in the arguments under "consultation", with a
 * NotesScreen presenter as the view. saveNotes sends the text to the consultation service, and on
 * success shows a created or updated toast and applies the text to the local consultation through
 * updateNotes. For an active consultation, onCreate registers the fragment with the hosting
 * ChatMessageActivity as a ConsultationResponseListener. Notes that arrive through
 * onConsultationLoaded then go into the same updateNotes path.
 */
package com.tallevan.sehatkahani.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.activities.ChatMessageActivity;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.listeners.ConsultationResponseListener;
import com.tallevan.sehatkahani.screens.NotesScreen;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.response.ConsultationResponseSK;
import com.tallevan.sehatkahani.service.response.SuccessResponse;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;
import app.view.BaseView;
import app.view.LoadingView;
import app.ui.base.BaseScreen;

public class ConsultationNotesFragment extends BaseFragment implements ConsultationResponseListener {
    private Consultation consultation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Reads the consultation from the arguments again, replacing the object taken in onCreate.
        consultation = bundle.getParcelable("consultation");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new NotesScreen(view);
    }


    /**
     * Nothing is done when a consultation request starts; only the loaded result is used.
     */
    @Override
    public void onRequestStarted() {

    }

    /**
     * Copies the notes of the freshly loaded consultation into the local one and clears the note
     * field's focus.
     */
    @Override
    public void onConsultationLoaded(ConsultationResponseSK consultationResponse) {
        updateNotes(consultationResponse.getConsultation().getNotes());
    }

    public Consultation getConsultation() {
        return consultation;
    }

    /**
     * Only the local consultation object changes here; nothing is sent to the server.
     */
    public void updateNotes(String notes) {
        // Returns when either is null, since the next lines use both.
        if(consultation==null||presenter==null) return;
        consultation.setNotes(notes);
        ((NotesScreen)presenter).clearNoteFocus();

    }

    /**
     * Reapplies the current notes, which mainly clears focus. consultation must be set, because
     * getNotes runs before updateNotes' null check.
     */
    public void refreshNotes() {
        updateNotes(consultation.getNotes());
    }

    /**
     * flag picks the toast: true shows the created message, false the updated one. The
     * consultation id comes from the local consultation, so it must be non-null.
     */
    public void saveNotes(String notes, boolean flag) {
        ((ServiceFactory)service).getConsultationService().updateConsultation(consultation.getId(),notes).enqueue(new ServiceCallback<SuccessResponse>(this,new LoadingView() {
            // Maps each loading change to the presenter's progress indicator, showing it for true
            // and hiding it for false.
            @Override
            public void setLoading(boolean loading) {
                if (loading) presenter.showProgress();
                else presenter.hideProgress();
            }

            @Override
            public void hideLoading() {
                presenter.hideProgress();
            }
        }) {


            @Override
            protected void onSuccess(SuccessResponse successResponse, int statusCode) {
                if(flag)
                showToast(getString(R.string.msg_note_created));
                else
                showToast(getString(R.string.msg_note_updated));
                // The saved text becomes the local notes only after the server accepts it.
                updateNotes(notes);

            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                // Hides progress on failure.
                presenter.hideProgress();
                showError(error.getMessage(),statusCode);
            }
        });

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The consultation is read from the arguments here so registration can happen.
        Bundle bundle = getArguments();
        if(bundle!=null) consultation = bundle.getParcelable("consultation");
        if(consultation!=null){
            // Only an active consultation registers, and the host must then be a
            // ChatMessageActivity for the cast to succeed.
            if(consultation.isActive()){
                ((ChatMessageActivity)getActivity()).registerListener(this);
            }
        }

    }
}
