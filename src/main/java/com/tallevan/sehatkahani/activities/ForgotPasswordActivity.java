/*
 * Sends a password reset request for an email through the auth service and reports the outcome on
 * a ForgotPasswordFragment presenter. onPresenterReady is called before the request and onDetach
 * is called in both callbacks, so the pair always closes whatever the result.
 */
package com.tallevan.sehatkahani.activities;

import android.os.Bundle;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.screens.ForgotPasswordFragment;
import com.tallevan.sehatkahani.service.input.ForgotPasswordInput;
import com.tallevan.sehatkahani.service.response.SuccessEmptyResponseSK;
import com.google.android.material.snackbar.Snackbar;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import com.tallevan.sehatkahani.service.ServiceCallback;
import app.ui.base.BaseScreen;
import app.view.BaseView;

public class ForgotPasswordActivity extends BaseActivity {

    Snackbar noNetworkSnackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onPause() {
        // After the base pause, the presenter's prefillEmail runs on every pause; the cast holds
        // because createPresenter always returns a ForgotPasswordFragment.
        super.onPause();

        ((ForgotPasswordFragment) presenter).prefillEmail();
    }

    public void showNoNetwork() {

        // Builds and shows a long-length snackbar with the no-network message on the root view;
        // the field keeps only the last one built.
        noNetworkSnackbar = Snackbar.make(getRootView(),
                getString(R.string.no_network_available), Snackbar.LENGTH_LONG);
        noNetworkSnackbar.show();

    }

    public void requestPasswordReset(String email) {

        onPresenterReady();

        ForgotPasswordInput input = new ForgotPasswordInput(email, "1579700363202");

        // On success the fragment is told to show its success state; on failure the server's
        // message is shown with the status code.
        createInitializer().getAuthService().forgotPassword(input).enqueue(new ServiceCallback<SuccessEmptyResponseSK>(this) {

            @Override
            protected void onSuccess(SuccessEmptyResponseSK dataResponse, int code) {
                ForgotPasswordActivity.this.onDetach();
                ((ForgotPasswordFragment) ForgotPasswordActivity.this.presenter).showSuccess();
            }

            @Override
            protected void onFailure(ErrorResponse error, int code) {
                ForgotPasswordActivity.this.onDetach();
                ForgotPasswordActivity.this.showError(error.getMessage(), code);
            }

        });

    }

    @Override
    public String getScreenName() {
        return getString(R.string.title_forgot_password);
    }

    @Override
    public BaseScreen createPresenter(BaseView baseView) {
        return new ForgotPasswordFragment(baseView);
    }
}
