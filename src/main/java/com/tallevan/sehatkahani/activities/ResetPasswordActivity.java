/*
 * Lets the user set a new password using the email and code carried in the launching intent. The
 * ResetPasswordFragment presenter calls submitPassword, whose result comes back through
 * showSuccess or showFailure. The activity can also send the user to login alone, or to login with
 * forgot password on top.
 */
package com.tallevan.sehatkahani.activities;

import android.content.Intent;
import android.os.Bundle;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.screens.ResetPasswordFragment;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.input.SetPasswordInput;
import com.tallevan.sehatkahani.service.response.SuccessEmptyResponseSK;
import com.google.android.material.snackbar.Snackbar;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;
import app.ui.base.BaseScreen;
import app.view.BaseView;

public class ResetPasswordActivity extends BaseActivity {
    String email, code;
    Snackbar snackbar;

    /**
     * A null intent leaves email and code null, and they are then sent as null in the request.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        if (intent != null) {
            email = intent.getStringExtra("email");
            code = intent.getStringExtra("code");
        }
    }

    public void openLoginAndForgot(){
        // The two intents start as one stack: login becomes the root of a cleared new task and
        // forgot password opens above it, so going back from forgot password lands on login.
        Intent[] intents = new Intent[2];
        (intents[0]= new Intent(this, LoginActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intents[1]= new Intent(this, ForgotPasswordActivity.class);
        startActivities(intents);
    }

    public void goToLogin(){
        navigateToWithFlags(LoginActivity.class, true);
    }

    public void submitPassword(String password){
        onPresenterReady();
        // The fourth input argument is a fixed string, the same on every request.
        SetPasswordInput setPasswordInput = new SetPasswordInput(code, email, password, "1579700363202");
        createInitializer().getAuthService().setPassword(setPasswordInput)
                .enqueue(new ServiceCallback<SuccessEmptyResponseSK>(this) {
                    @Override
                    protected void onSuccess(SuccessEmptyResponseSK response, int statusCode) {
                        ((ResetPasswordFragment) presenter).showSuccess();
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        // A status code of -1 is shown as an internet error instead of the server
                        // message.
                        if (statusCode == ServiceCallback.CODE_NO_INTERNET){
                            String error = getString(R.string.internet_error);
                            ((ResetPasswordFragment) presenter).showFailure(error);
                        }else
                            ((ResetPasswordFragment) presenter).showFailure(errorResponse.getMessage());
                    }
                });
    }

    public void showNoNetworkMessage() {
        // The snackbar is kept in a field, so each call replaces the reference to the previous
        // one.
        snackbar = Snackbar.make(getRootView(), getString(R.string.no_network_available), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read after the base onCreate; they are first needed only when
        // submitPassword runs.
        readIntentExtras();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((ResetPasswordFragment)presenter).hideKeyboard();
    }

    @Override
    public BaseScreen createPresenter(BaseView baseView) {
        return new ResetPasswordFragment(baseView);
    }

    @Override
    public String getScreenName() {
        return getString(R.string.title_reset_password);
    }
}
