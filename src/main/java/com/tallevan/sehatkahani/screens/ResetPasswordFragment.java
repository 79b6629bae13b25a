/*
 * Password reset screen hosted by ResetPasswordActivity: it validates a new password and its
 * confirmation, then passes the password to the host. The host later calls showSuccess or
 * showFailure, which hide the progress indicator and replace the form with a result panel. The OK
 * button's tag records which outcome was shown and decides where OK leads before the activity
 * finishes.
 */
package com.tallevan.sehatkahani.screens;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.tallevan.sehatkahani.activities.ResetPasswordActivity;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.tasks.FormValidator;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import app.util.NetworkUtils;
import app.util.UiUtils;
import app.view.BaseView;

public class ResetPasswordFragment extends BaseFragment {
    private TextInputLayout passwordInput;
    private TextInputLayout confirmPasswordInput;
    private Button submitButton, okButton;
    private LinearLayout resetLayout, successLayout;
    private TextView headingView, descriptionView;

    public ResetPasswordFragment(BaseView host) {
        super(host);
    }

    private void bindViews() {
        passwordInput = findView(R.id.tilPassword);
        confirmPasswordInput = findView(R.id.tilConfirmPassword);
        submitButton = findView(R.id.btnSubmit);
        okButton = findView(R.id.btnOk);
        resetLayout = findView(R.id.layoutResetPassword);
        successLayout = findView(R.id.layoutForgetPasswordSuccess);
        headingView = findView(R.id.tvPasswordResetHeading);
        descriptionView = findView(R.id.tvPasswordResetDesc);

        // Masks both inputs' text as password dots.
        passwordInput.getEditText().setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordInput.getEditText().setTransformationMethod(new PasswordTransformationMethod());
    }

    @Override
    protected void onPrepare() {
        bindViews();
    }

    @Override
    public void onLoadContent() {
        // Hides the keyboard first, then either submits or shows the host's no-network message.
        submitButton.setOnClickListener(v -> {
            AppUtils.hideKeyboardFromActivity((ResetPasswordActivity) host);
            if (NetworkUtils.isNetworkAvailable(((ResetPasswordActivity) host).getBaseContext())) {
                submitNewPassword();
            } else {
                ((ResetPasswordActivity) host).showNoNetworkMessage();
            }
        });

        okButton.setOnClickListener(v -> {
            // A true tag (success) goes to login; false, or no tag yet, opens the login and
            // forgot-password flow. Either way the activity then finishes.
            if (okButton.getTag() != null && (boolean) okButton.getTag()) {
                ((ResetPasswordActivity) host).goToLogin();
            } else {
                ((ResetPasswordActivity) host).openLoginAndForgot();
            }
            getHostActivity().finish();
        });
    }

    public void submitNewPassword() {
        String password = passwordInput.getEditText().getText().toString();
        String confirmPassword = confirmPasswordInput.getEditText().getText().toString();

        // The single & evaluates both validators, so the password and confirmation errors can show
        // together. Progress is shown only when both pass.
        if (FormValidator.validatePassword(password, passwordInput) & FormValidator.validateConfirmPassword(password, confirmPassword, confirmPasswordInput)) {
            showProgress();
            ((ResetPasswordActivity) host).submitPassword(password);
        }
    }

    public void hideKeyboard() {
        UiUtils.hideKeyboard(passwordInput.getEditText(), host.getBaseActivity());
    }

    /**
     * Shows the host's error message in the accent colour and labels OK as resend; the false tag
     * routes OK to the login and forgot-password flow.
     */
    public void showFailure(String errorMessage) {
        hideProgress();
        headingView.setText(R.string.heading_password_reset_unsuccessful);
        descriptionView.setText(errorMessage);
        headingView.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.colorAccent));
        okButton.setText(R.string.resend);
        resetLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        okButton.setTag(false);
    }

    /**
     * Shows the success heading and text in the primary colour and labels OK as continue; the true
     * tag routes OK to login.
     */
    public void showSuccess() {
        hideProgress();
        headingView.setText(R.string.heading_password_reset_success);
        descriptionView.setText(R.string.desc_reset_password_success);
        headingView.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.colorPrimary));
        okButton.setText(R.string.continues);
        resetLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        okButton.setTag(true);
    }

    @Override
    protected int getProgressBarId() {
        return R.id.layoutProgressBar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_reset_password_activity;
    }
}
