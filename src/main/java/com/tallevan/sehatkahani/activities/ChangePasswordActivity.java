/*
 * Screen for changing the password within a session. changePassword sends the old and new
 * passwords through the auth service, and both outcomes end in a one-button dialog. After a
 * success, pressing OK either finishes the activity, when it was opened from settings, or goes to
 * the profile screen. The fromSettings flag read in onCreate decides which of the two happens.
 */
package com.tallevan.sehatkahani.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import com.tallevan.sehatkahani.service.ServiceCallback;
import app.ui.base.BaseScreen;
import app.view.BaseView;

import com.tallevan.sehatkahani.activities.base.SessionActivity;
import com.tallevan.sehatkahani.screens.ChangePasswordPresenter;
import com.tallevan.sehatkahani.service.input.ChangePasswordInput;
import com.tallevan.sehatkahani.service.response.SuccessEmptyResponseSK;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

public class ChangePasswordActivity extends SessionActivity {
    boolean fromSettings = false;
    public ChangePasswordActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so without the extra a successful change leads to the profile screen.
        this.fromSettings = this.getIntent().getBooleanExtra("isComingFromSettings", false);
    }

    @Override
    public BaseScreen createPresenter(BaseView view) {
        return new ChangePasswordPresenter(view);
    }

    private void navigateToProfile() {
        this.navigateToWithFlags(ProfileActivity.class, true);
    }

    private void showResultDialog(boolean success, String message) {
        this.onDetach();
        String okText = this.getString(R.string.ok);
        // OK always dismisses the dialog. Only after a success does it leave the screen, through
        // finish when opened from settings and navigateToProfile otherwise; after a failure the
        // user stays on the form.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            dialog.dismiss();
            if (success) {
                if (this.fromSettings) {
                    this.finish();
                } else {
                    this.navigateToProfile();
                }
            }

        };
        this.getBaseActivity();
        AppUtils.showOneButtonDialog("", message, okText, listener, this);
    }

    public void changePassword(String newPassword, String oldPassword) {
        this.onPresenterReady();
        ChangePasswordInput input = new ChangePasswordInput(oldPassword, newPassword, "1579700363202");
        (this.createInitializer()).getAuthService().changePassword(input).enqueue(new ServiceCallback<SuccessEmptyResponseSK>(this) {
            @Override
            protected void onSuccess(SuccessEmptyResponseSK response, int code) {
                ChangePasswordActivity.this.onDetach();
                ChangePasswordActivity.this.showResultDialog(true, ChangePasswordActivity.this.getString(R.string.msg_success_password_update));
            }

            @Override
            protected void onFailure(ErrorResponse response, int code) {
                // A failure reports the message twice: once through showError and again in the
                // result dialog.
                ChangePasswordActivity.this.onDetach();
                ChangePasswordActivity.this.showError(response.getMessage(), code);
                ChangePasswordActivity.this.showResultDialog(false, response.getMessage());
            }
        });
    }

    @Override
    public String getScreenName() {
        return this.getString(R.string.change_password);
    }
}
