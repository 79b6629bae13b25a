/*
 * Shows the patient a pending consultation request and lets them cancel it. onPrepare asks the
 * host UpcomingConsultationFragment to fetch the pending consultation and then binds the views;
 * the host later calls showConsultation or showRequestCanceled to update the screen. The cancel
 * button branches on the consultation's appointment id: a nonzero id opens a dialog asking for a
 * reason, which goes back through cancelConsultationWithReason, while zero asks a yes/no question
 * and calls cancelConsultation on yes.
 */
package com.tallevan.sehatkahani.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.PlaceHolderView;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.tasks.FormValidator;
import com.tallevan.sehatkahani.fragments.UpcomingConsultationFragment;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import app.util.UiUtils;
import app.ui.base.BaseScreen;
import app.view.BaseView;

import pl.droidsonroids.gif.GifImageView;

public class ConsultationRequestPresenter extends BaseScreen {
    /**
     * Kept so a second tap does not stack another reason dialog over one already showing.
     */
    private Dialog cancelDialog;
    private TextView doctorNameView;
    private Button cancelButton;
    private PlaceHolderView placeHolder;
    private TextView descView;
    private GifImageView animationView;
    TextView connectingDescView;

    public ConsultationRequestPresenter(BaseView baseFragment) {
        super(baseFragment);
    }

    /**
     * Only hides the soft keyboard for the reason field; the field's text is not cleared.
     */
    private void resetReasonInput(TextInputLayout tilForReason) {
        AppUtils.hideKeyboard(tilForReason, ((UpcomingConsultationFragment) host).getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_patient_consultation_request_fragment;
    }



    private void bindViews() {
        doctorNameView = (TextView) findView(R.id.txtDoctorName);
        descView = (TextView) findView(R.id.txtDesc);
        placeHolder = (PlaceHolderView) findView(R.id.placeHolderView);
        cancelButton = (Button) findView(R.id.btnCancelRequest);
        animationView = (GifImageView) findView(R.id.animationView);
        connectingDescView = (TextView) findView(R.id.txtConnectingDesc);
    }

    private void submitCancelReason(String reason) {
        ((UpcomingConsultationFragment) host).cancelConsultationWithReason(reason);
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so only the close button or a
     * successful submit closes it.
     */
    private void showCancelDialog() {
        if (cancelDialog != null && cancelDialog.isShowing()) {
            return;
        }

        cancelDialog = new Dialog(((UpcomingConsultationFragment) host).getContext());
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setCancelable(false);
        cancelDialog.setContentView(R.layout.view_cancel_appointment_dialog);
        TextInputLayout tilForReason = cancelDialog.findViewById(R.id.tilReason);
        Button cancelButton = cancelDialog.findViewById(R.id.btnCancel);
        ImageView closeButton = (ImageButton) cancelDialog.findViewById(R.id.imgBtn_close);
        RadioGroup radioGroup = cancelDialog.findViewById(R.id.radioGroup);
        RadioButton busyRadio = cancelDialog.findViewById(R.id.radioButton);
        RadioButton naRadio = cancelDialog.findViewById(R.id.radioButton2);
        // The first option starts checked so the group has a selection before the user picks one.
        busyRadio.setChecked(true);
        // Users who are not patients see doctor-side wording on the first two options.
        if (!SessionManager.getInstance().isPatient()) {
            busyRadio.setText(R.string.doc_is_busy);
            naRadio.setText(R.string.doc_not_available);
        }
        // Only the third option shows the free-text reason field; switching away hides it and its
        // keyboard.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioButton3) {
                tilForReason.setVisibility(View.VISIBLE);
            } else {
                resetReasonInput(tilForReason);
                tilForReason.setVisibility(View.GONE);
            }
        });
        cancelButton.setOnClickListener(view -> {
            // The third option needs a non-empty typed reason, and the dialog stays open if
            // validation fails; any other option sends its own label text as the reason.
            if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton3) {
                if (FormValidator.validateRequired((tilForReason))) {
                    resetReasonInput(tilForReason);
                    submitCancelReason(tilForReason.getText());
                    cancelDialog.dismiss();
                }
            } else if (radioGroup.getCheckedRadioButtonId() != R.id.radioButton3) {
                resetReasonInput(tilForReason);
                submitCancelReason(((RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId())).getText().toString());
                cancelDialog.dismiss();
            }
        });

        // Closing cancels the dialog without sending any reason.
        closeButton.setOnClickListener(view -> {
            resetReasonInput(tilForReason);
            cancelDialog.cancel();
        });
        cancelDialog.show();
    }

    /**
     * The negative button only dismisses; any other button asks the host to cancel the
     * consultation.
     */
    private void showConfirmCancelDialog() {
        UiUtils.showAlertDialog("", getString2(R.string.message_cancel_pending_consultation),
                getString2(R.string.yes_button_title),
                getString2(R.string.no_button_title),
                ((UpcomingConsultationFragment) host).getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                        } else {
                            ((UpcomingConsultationFragment) host).cancelConsultation();
                        }
                    }
                }, false);
    }

    /**
     * Leaves only the centered description carrying the canceled message; every other view is
     * hidden.
     */
    public void showRequestCanceled() {
        descView.setText(getString2(R.string.request_canceled_message));
        cancelButton.setVisibility(View.GONE);
        doctorNameView.setVisibility(View.GONE);
        placeHolder.setVisibility(View.GONE);
        animationView.setVisibility(View.GONE);
        connectingDescView.setVisibility(View.GONE);
        descView.setVisibility(View.VISIBLE);
        descView.setGravity(Gravity.CENTER);
    }

    /**
     * Reads the consultation from the host, so it must run after the fetch has filled it. The
     * pending description text is set while its view stays hidden, behind the connecting text and
     * animation.
     */
    public void showConsultation() {
        Consultation consultation = ((UpcomingConsultationFragment) host).getConsultation();
        placeHolder.loadImage(consultation.getProfileData().getProfileImage(),
                consultation.getProfileData().getFullName());
        placeHolder.setVisibility(View.VISIBLE);
        animationView.setVisibility(View.VISIBLE);
        connectingDescView.setVisibility(View.VISIBLE);
        doctorNameView.setText(consultation.getProfileData().getFullName());
        descView.setText(getString2(R.string.desc_consultation_pending));
        descView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onPrepare() {
        ((UpcomingConsultationFragment) host).fetchPendingConsultation();
        bindViews();
    }

    @Override
    protected void onLoadContent() {
        cancelButton.setOnClickListener(view -> {
            if (((UpcomingConsultationFragment) host).getConsultation().getAppointmentId() != 0) {
                showCancelDialog();
            } else {
                showConfirmCancelDialog();
            }
        });
    }

}
