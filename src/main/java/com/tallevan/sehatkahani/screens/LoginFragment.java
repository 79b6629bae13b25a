/*
 * Email and password login screen for a LoginActivity host. onPrepare binds the views.
 * onLoadContent routes the sign-up, forgot-password, social-login and back actions to the host,
 * and triggers a login from the button or the Enter key. A login goes ahead only when the network
 * is available and both fields pass validation. onResume swaps two sign-up texts once when the
 * email title differs, and in debuggable builds three taps on either role view fill in a test
 * account.
 */
package com.tallevan.sehatkahani.screens;

import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;
import android.view.View;

import com.tallevan.sehatkahani.activities.LoginActivity;
import com.tallevan.sehatkahani.components.TextInputLayoutNew;
import com.tallevan.sehatkahani.constants.AppUrls;
import com.tallevan.sehatkahani.tasks.FormValidator;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import app.util.NetworkUtils;
import app.view.BaseView;

public class LoginFragment extends BaseFragment {
    private TextInputLayoutNew emailInput;
    private TextInputLayoutNew passwordInput;
    private TextView signUpView, signUpTextView, forgotPasswordView;
    private Button loginButton;
    private View facebookButton;
    private View googleButton;
    /**
     * Reset in onPrepare and set on the first swap, so returning to the screen (which calls
     * onResume again) does not swap the texts back.
     */
    private boolean signUpTextsSwapped;

    public LoginFragment(BaseView host) {
        super(host);
    }

    @Override
    protected void onPrepare() {
        // The host is cast to LoginActivity here and throughout, so this screen works only inside
        // that activity.
        AppUtils.hideKeyboardFromActivity((LoginActivity) host);
        signUpTextsSwapped = false;
        emailInput = findView(R.id.inputMail);
        passwordInput = findView(R.id.inputPassword);
        signUpView = findView(R.id.tvSignUp);
        signUpTextView = findView(R.id.txtSignUpText);
        forgotPasswordView = findView(R.id.tvForgetPassword);
        loginButton = findView(R.id.btnLogin);
        facebookButton = findView(R.id.btnFacebook);
        googleButton = findView(R.id.btnGoogle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the email field's title is not "Email", the two sign-up views exchange their texts,
        // and clicks on the label view are forwarded to the sign-up view's listener.
        if (!signUpTextsSwapped && !emailInput.getTitleForValidator().equals("Email")) {
            signUpTextsSwapped = true;
            String signUpViewText = signUpView.getText().toString();
            String signUpTextViewText = signUpTextView.getText().toString();
            signUpTextView.setText(signUpViewText);
            signUpView.setText(signUpTextViewText);
            signUpTextView.setOnClickListener(v -> signUpView.callOnClick());
        }
    }

    @Override
    public void onLoadContent() {
        signUpView.setOnClickListener(v -> ((LoginActivity) host).openSignUpPatient());

        forgotPasswordView.setOnClickListener(v -> ((LoginActivity) host).openForgotPassword());

        loginButton.setOnClickListener(v -> attemptLogin());

        facebookButton.setOnClickListener(v -> ((LoginActivity) host).loginWithFacebook());

        googleButton.setOnClickListener(v -> ((LoginActivity) host).loginWithGoogle());

        // Login starts only on key down, but Enter is consumed for both down and up, so a single
        // press triggers one attempt.
        passwordInput.getEditText().setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    attemptLogin();
                }
                return true;
            }
            return false;
        });

        findView(R.id.back).setOnClickListener(v -> ((LoginActivity) host).onBackPressed());

        // The test accounts are filled in only in a debuggable build.
        final boolean debuggable = (((LoginActivity) host).getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Each view keeps its own tap counter; the third tap fills the fields and resets the
        // counter to zero.
        findView(R.id.doc).setOnClickListener(new View.OnClickListener() {
            int clickCount = 0;
            @Override
            public void onClick(View v) {
                clickCount++;
                if (clickCount == 3 && debuggable) {
                    emailInput.setValue(AppUrls.DoctorCredentials.getEmail());
                    passwordInput.setValue(AppUrls.DoctorCredentials.getPassword());
                    clickCount = 0;
                }
            }
        });

        findView(R.id.patient).setOnClickListener(new View.OnClickListener() {
            int clickCount = 0;
            @Override
            public void onClick(View v) {
                clickCount++;
                if (clickCount == 3 && debuggable) {
                    emailInput.setValue(AppUrls.PatientCredentials.getEmail());
                    passwordInput.setValue(AppUrls.PatientCredentials.getPassword());
                    clickCount = 0;
                }
            }
        });
    }

    private void attemptLogin() {
        if (NetworkUtils.isNetworkAvailable(((LoginActivity) host).getBaseContext())) {

            String loginMail = emailInput.getValueForValidator();
            String loginPassword = passwordInput.getValueForValidator();

            // The single & evaluates both validators, so the email and password errors can show
            // together.
            if (FormValidator.validateEmail(loginMail, emailInput) & FormValidator.validatePassword(loginPassword, passwordInput)) {
                ((LoginActivity) host).signInWithEmail(loginMail, loginPassword);
            }
        } else {
            ((LoginActivity) host).showNoNetworkMessage();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_login_activity;
    }
}
