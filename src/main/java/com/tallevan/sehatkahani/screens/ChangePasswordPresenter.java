/*
 * Runs the change-password form. It finds three password fields and masks them, then validates
 * them on submit. When all three pass, it shows progress and hands the old and new passwords to
 * the host, which must be a ChangePasswordActivity because of the unchecked casts.
 */
package com.tallevan.sehatkahani.screens;

import android.text.method.PasswordTransformationMethod;

import com.tallevan.sehatkahani.activities.ChangePasswordActivity;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.tasks.FormValidator;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;

import app.view.BaseView;

public class ChangePasswordPresenter extends BaseFragment {
    private TextInputLayout oldPasswordLayout;
    private TextInputLayout newPasswordLayout;
    private TextInputLayout confirmPasswordLayout;
    private Button submitButton;

    public ChangePasswordPresenter(BaseView host) {
        super(host);
    }

    private void initViews() {
        oldPasswordLayout = findView(R.id.tilOldPassword);
        newPasswordLayout = findView(R.id.tilPassword);
        confirmPasswordLayout = findView(R.id.tilConfirmPassword);
        submitButton = findView(R.id.btnSubmit);
        // PasswordTransformationMethod displays each typed character as a dot; the text itself is
        // unchanged.
        oldPasswordLayout.getEditText().setTransformationMethod(new PasswordTransformationMethod());
        newPasswordLayout.getEditText().setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordLayout.getEditText().setTransformationMethod(new PasswordTransformationMethod());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_change_password_activity;
    }

    @Override
    protected void onPrepare() {
        initViews();
    }

    @Override
    public void onLoadContent() {
        submitButton.setOnClickListener(v -> {
            AppUtils.hideKeyboardFromActivity((ChangePasswordActivity) host);
            submitPasswordChange();
        });
    }

    /**
     * Every check runs even after one fails, so each invalid field gets its own error. The result
     * is true only when all three pass; an old password that passes and an empty new one gives
     * false.
     */
    private boolean validateInputs() {
        boolean isValid = true;
        isValid = FormValidator.validatePassword(oldPasswordLayout.getText(), oldPasswordLayout);

        if (!FormValidator.validatePassword(newPasswordLayout.getText(), newPasswordLayout))
            isValid = false;

        // The confirmation is compared with the new password, not the old one.
        if (!FormValidator.validateConfirmPassword(newPasswordLayout.getText(), confirmPasswordLayout.getText(), confirmPasswordLayout))
            isValid = false;

        return isValid;
    }

    public void submitPasswordChange() {
        if (validateInputs()) {
            // Progress is shown before the host request; nothing in this class hides it again.
            showProgress();
            ((ChangePasswordActivity) host).changePassword(oldPasswordLayout.getText(), newPasswordLayout.getText());
        }
    }

    @Override
    protected int getProgressBarId() {
        return R.id.layoutProgressBar;
    }
}
