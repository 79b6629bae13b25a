/*
 * Runs the email sign-up flow: it fetches and caches the company list for SignUpScreen, sends the
 * sign-up request, and on success stores the token, role and login data before opening
 * ProfileActivity. When signUp receives a non-blank error, it keeps the input in memory and in
 * AppPreferences and shows a retry dialog. That dialog's action calls retrySignup, which sends the
 * input again and then clears the stored data. Screen callbacks go through getPresenter, which
 * returns null when the presenter is of another type.
 */
package com.tallevan.sehatkahani.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.search.Dialogs;
import com.tallevan.sehatkahani.entities.models.CompanyData;
import com.tallevan.sehatkahani.entities.responses.CompanyResponse;
import com.tallevan.sehatkahani.callbacks.ProfileLoadListener;
import com.tallevan.sehatkahani.callbacks.ActionCallback;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.screens.SignUpScreen;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.input.SignupInput;
import com.tallevan.sehatkahani.service.response.LoginResponse;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.google.android.material.snackbar.Snackbar;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import app.ui.base.BaseScreen;
import app.util.NetworkUtils;
import app.util.StringUtils;
import app.view.BaseView;

import java.util.ArrayList;

public class SignUpActivity extends BaseActivity implements ProfileLoadListener {

    private static final String TAG = SignUpActivity.class.getName();
    private Snackbar snackbar;
    private ArrayList<CompanyData> companies;
    /**
     * Holds the input from the last signUp call that carried an error; retrySignup prefers it and
     * falls back to the copy saved in AppPreferences when this field is null.
     */
    private SignupInput pendingSignupInput;

    private void showRetryDialog(String message) {
        Dialogs.show(this, message, this::retrySignup);
    }

    private SignUpScreen getPresenter() {
        BaseScreen presenter = this.presenter;
        if (presenter instanceof SignUpScreen) {
            return (SignUpScreen) presenter;
        }
        return null;
    }

    private void retrySignup() {
        Pair<SignupInput, String> input = AppPreferences.getSignupData();
        // The Pair is read before the request, so input.second is still available as the phone
        // number after the success callback clears the saved signup data.
        signUp(pendingSignupInput != null ? pendingSignupInput : input.first, null, () -> {
            AppPreferences.saveSignupData(null, null);
            AppPreferences.savePhoneNumber(input.second);
        });
    }

    @Override
    public void onProfileLoaded() {
        navigateToWithFlags(ProfileActivity.class, true);
    }

    @Override
    public void onProfileError() {
        // Shown when the profile cannot be loaded: the login button goes back through
        // onBackPressed, while cancel has no listener and only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.success)
                .setMessage(R.string.account_created)
                .setPositiveButton(R.string.login, (dialog, which) -> onBackPressed())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void loadCompanies() {

        // After one successful fetch, the cached list goes straight to the presenter and no
        // request is made; nothing shown here clears the cache.
        if (companies != null) {
            if (getPresenter() != null) {
                getPresenter().onCompaniesLoaded(companies);
            }
            return;
        }

        if (!NetworkUtils.isConnected(this)) {
            showNoNetworkMessage();
            return;
        }

        createInitializer().getCompanyService().getCompanies().enqueue(new ServiceCallback<CompanyResponse>(this, this) {
            @Override
            protected void onSuccess(CompanyResponse response, int statusCode) {
                // Only status 200 fills the cache. Any other status leaves companies null, so the
                // next call fetches again, and the server message becomes the screen title.
                if (response.getStatus() == 200) {
                    companies = response.getCompanies();
                    if (getPresenter() != null) {
                        getPresenter().onCompaniesLoaded(response.getCompanies());
                    }
                } else {
                    setScreenTitle(response.getMessage());
                }
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                // A statusCode of -1 is shown as the internet error in the title instead of going
                // through showError.
                if (statusCode == ServiceCallback.CODE_NO_INTERNET) {
                    setScreenTitle(getResources().getString(R.string.internet_error));
                } else {
                    showError(error.getMessage(), statusCode);
                }
            }
        });
    }

    public void showNoNetworkMessage() {
        snackbar = Snackbar.make(getRootView(), getString(R.string.no_network_available), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public void signUp(SignupInput input, String error, ActionCallback callback) {
        //call api for Sign up here
        if (StringUtils.isBlank(error)) {
            onPresenterReady();

            createInitializer().getAuthService().signupUser(input).enqueue(new ServiceCallback<LoginResponse>(this) {
                @Override
                protected void onSuccess(LoginResponse response, int statusCode) {
                    // The callback runs before the session is saved; on a retry it clears the
                    // stored signup data and saves the phone number.
                    if (callback != null) {
                        callback.run();
                    }
                    onDetach();
                    // The token and role are saved before setLoginData, and the company id comes
                    // from the submitted input rather than from the response.
                    SessionManager.setToken(response.getAuthData().getToken());
                    AppPreferences.saveRole(response.getAuthData().getRole().getRole());
                    SessionManager.getInstance().setLoginData(response, input.getCompanyId());
                    navigateToWithFlags(ProfileActivity.class, true);
                }

                @Override
                protected void onFailure(ErrorResponse error, int statusCode) {
                    onDetach();
                    showError(error.getMessage(), statusCode);
                }
            });

        } else {
            // Keep the input so the signup can be retried from the dialog
            pendingSignupInput = input;
            // The input is also saved with the error text, so retrySignup can fall back to it when
            // pendingSignupInput is null.
            AppPreferences.saveSignupData(input, error);
            showRetryDialog(error);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A code dialog restored with this screen gets its listener back.
        Fragment codeDialog = getSupportFragmentManager().findFragmentByTag("dialog");
        if (codeDialog instanceof Dialogs) {
            ((Dialogs) codeDialog).setListener(this::retrySignup);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((SignUpScreen) presenter).showKeyboard();
    }

    @Override
    public BaseScreen createPresenter(BaseView view) {
        return new SignUpScreen(view);
    }
}
