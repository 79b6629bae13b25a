/*
 * Lets the user choose doctor or patient sign-up. A tap on either card shows that card's image for
 * half a second, then hides both images and calls the matching method on the host
 * SignupSelectionActivity. A clicked flag drops any tap made while a choice is in progress. The
 * close button is shown only when the host reports it came from social sign-in, and it sends the
 * host back in its flow.
 */
package com.tallevan.sehatkahani.screens;

import android.view.View;

import com.tallevan.sehatkahani.activities.SignupSelectionActivity;
import com.tallevan.sehatkahani.components.ImageButton;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

public class SignupSelectionPresenter extends BaseFragment implements View.OnClickListener {

    private View doctorImage;
    private View patientImage;
    private ImageButton closeButton;

    /**
     * Set on the first accepted tap and cleared by hideImages, so a second tap within the 500 ms
     * delay is ignored.
     */
    private boolean clicked = false;

    public SignupSelectionPresenter(BaseView host) {
        super(host);
    }

    /**
     * Returns null when the host is not a SignupSelectionActivity, so the delayed callbacks skip
     * the call instead of failing on a cast.
     */
    private SignupSelectionActivity getSignupActivity() {
        if (host != null && host instanceof SignupSelectionActivity) {
            return (SignupSelectionActivity) host;
        }
        return null;
    }

    /**
     * clicked is reset at once, but the images stay visible for another 500 ms. A tap is therefore
     * accepted again before they are hidden.
     */
    private void hideImages() {

        doctorImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                doctorImage.setVisibility(View.INVISIBLE);
            }
        }, 500);

        patientImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                patientImage.setVisibility(View.INVISIBLE);
            }
        }, 500);
        clicked = false;
    }

    private void bindViews() {

        doctorImage = findView(R.id.ivDoctor);
        patientImage = findView(R.id.ivPatient);
        closeButton = (ImageButton) findView(R.id.imgBtnClose);

        if(((SignupSelectionActivity)host).isComingFromSocialSignIn()) {
            closeButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPrepare() {
        bindViews();
    }

    @Override
    public void onClick(View v) {

        if (clicked) {
            return;
        }
        clicked = true;
        // Timing for a card tap: its image appears at 0 ms, the host is called at about 500 ms,
        // and both images are hidden at about 1000 ms.
        switch (v.getId()) {

            case R.id.cvDoctor:
                doctorImage.setVisibility(View.VISIBLE);

                doctorImage.postDelayed(() -> {
                    hideImages();
                    if (getSignupActivity() != null) {
                        getSignupActivity().onEmailSignupClicked();
                    }
                }, 500);

                break;

            case R.id.cvPatient:
                patientImage.setVisibility(View.VISIBLE);

                patientImage.postDelayed(() -> {
                    hideImages();
                    if (getSignupActivity() != null) {
                        getSignupActivity().onPatientSignupClicked();
                    }
                }, 500);

                break;

            default:
                break;

        }
    }

    @Override
    protected void onLoadContent() {

        findView(R.id.cvDoctor).setOnClickListener(this);
        findView(R.id.cvPatient).setOnClickListener(this);
        // Unlike the card handlers, this casts host directly, with no check on its type.
        closeButton.setOnClickListener((v)->{
            ((SignupSelectionActivity) host).goBackInFlow();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_signup_selection_activity;
    }
}
