/*
 * Fills the dialog from the consultation's profile data: image, full name and a message chosen by
 * acceptMode. In accept mode only the cancel button shows; otherwise the yes/no pair shows. Yes
 * opens PendingConsultationsFragment in the host activity for this consultation and then
 * dismisses. Cancel and no only dismiss.
 */
package com.tallevan.sehatkahani.search;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.components.PlaceHolderView;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.fragments.PendingConsultationsFragment;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

/**
 * Shows a consultation's doctor with either a single cancel button or yes/no buttons. configure
 * must run before setupViews, which closes the dialog when no consultation is set.
 */
public class ConsultationDetailDialog extends BaseFragment {

    private PlaceHolderView placeHolderView;
    LinearLayout layoutYesNo;
    Button cancelButton;
    Button yesButton;
    Button noButton;
    TextView descText;
    TextView doctorNameText;

    /**
     * True shows msg_accept_request with the single cancel button; false shows
     * msg_cancel_consultation with yes/no. It is set only through configure.
     */
    boolean acceptMode;
    Consultation consultation;

    @Override
    protected void setupViews(View rootView) {

        layoutYesNo = rootView.findViewById(R.id.layoutYesNo);
        cancelButton = rootView.findViewById(R.id.btnCancelRequest);
        yesButton = rootView.findViewById(R.id.btnYes);
        noButton = rootView.findViewById(R.id.btnNo);

        placeHolderView = rootView.findViewById(R.id.placeHolderView);

        layoutYesNo = rootView.findViewById(R.id.layoutYesNo);
        cancelButton = rootView.findViewById(R.id.btnCancelRequest);
        descText = rootView.findViewById(R.id.txtDesc);
        rootView.findViewById(R.id.progressBar);
        doctorNameText = rootView.findViewById(R.id.txtDoctorName);

        if (consultation == null) {
            dismiss();
            return;
        }

        // The full name goes to the placeholder view along with the image, and to doctorNameText
        // below.
        placeHolderView.loadImage(consultation.getProfileData().getProfileImage()
                , consultation.getProfileData().getFullName());

        descText.setText(getString(isAcceptMode() ? R.string.msg_accept_request :R.string.msg_cancel_consultation));

        layoutYesNo.setVisibility(isAcceptMode() ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(isAcceptMode() ? View.VISIBLE : View.GONE);

        doctorNameText.setText(consultation.getProfileData().getFullName());

        cancelButton.setOnClickListener(v -> { dismiss(); });
        // The host must be a MainActivity, because getActivity is cast to it. The new fragment
        // gets this consultation plus a bundle with the request title and the status string
        // "Rejected". The dialog dismisses only after the navigation call.
        yesButton.setOnClickListener(v -> {

            PendingConsultationsFragment pendingConsultationsFragment = new PendingConsultationsFragment();
            pendingConsultationsFragment.setSelectedConsultation(consultation);

            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.consultation_request));
            bundle.putString("consultationStatus", "Rejected");

            ((MainActivity)getActivity()).showFragment(pendingConsultationsFragment, bundle);

            dismiss(); });

        noButton.setOnClickListener(v -> {
           dismiss();

        });


    }

    public boolean isAcceptMode(){
        return acceptMode;
    }

    /**
     * showCancelRequest is stored as acceptMode. Both fields are read only in setupViews, so call
     * this before the view is created.
     */
    public void configure(Consultation consultation, boolean showCancelRequest){
        acceptMode = showCancelRequest;
        this.consultation = consultation;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
        // Back presses and outside taps do not close it; the dialog closes only through its own
        // dismiss calls.
        setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_consultation_request_fragment;
    }
}
