/*
 * Completes sign-up for a user who arrives from social sign-in. It loads and caches the company
 * list for SocialSignUpPresenter and sends the social sign-up request. On success it stores the
 * token, role and login data and opens ProfileActivity; failures go to showError. Unlike
 * SignUpActivity, it does no connectivity pre-check and has no retry path.
 */
package com.tallevan.sehatkahani.activities;

import android.os.Bundle;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.entities.models.CompanyData;
import com.tallevan.sehatkahani.entities.responses.CompanyResponse;
import com.tallevan.sehatkahani.callbacks.ProfileLoadListener;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.screens.SocialSignUpPresenter;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.input.SignupInput;
import com.tallevan.sehatkahani.service.response.LoginResponse;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import app.ui.base.BaseScreen;
import app.view.BaseView;

import java.util.ArrayList;

public class SocialSignUpActivity extends BaseActivity implements ProfileLoadListener {
    private ArrayList<CompanyData> companies;

    /**
     * Returns null when the current presenter is not a SocialSignUpPresenter, which is why every
     * caller checks the result before using it.
     */
    private SocialSignUpPresenter getPresenter() {
        BaseScreen presenter = this.presenter;
        if (presenter instanceof SocialSignUpPresenter) {
            return (SocialSignUpPresenter) presenter;
        }
        return null;
    }

    @Override
    public void onProfileLoaded() {
        navigateToWithFlags(ProfileActivity.class, true);
    }

    @Override
    public void onProfileError() {

        // A profile load failure appears only as the internet connection error text in the screen
        // title.
        setScreenTitle(getString(R.string.error_internet_connection));
    }

    @Override
    public String getScreenName() {
        return getString(R.string.title_sign_up);
    }

    public void loadCompanies() {

        // A list from an earlier successful fetch is reused without making a request.
        if (companies != null) {
            if (getPresenter() != null) {
                getPresenter().onCompaniesLoaded(companies);
            }
            return;
        }

        createInitializer().getCompanyService().getCompanies()
                .enqueue(new ServiceCallback<CompanyResponse>(this, this) {
                    @Override
                    protected void onSuccess(CompanyResponse response, int statusCode) {
                        // Only a 200 status is cached. Otherwise companies stays null, so a later
                        // call requests again, and the server message goes to the title.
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
                        // There is no special case for statusCode -1 here; every failure is passed to
                        // showError.
                        showError(error.getMessage(), statusCode);
                    }
                });
    }

    public void socialSignUp(SignupInput input) {

        // Called before the request is queued; both callbacks call onDetach, so each request is
        // paired with one onDetach.
        onPresenterReady();

        createInitializer().getAuthService().socialSignupUser(input).enqueue(new ServiceCallback<LoginResponse>(this) {
            @Override
            protected void onSuccess(LoginResponse response, int statusCode) {
                onDetach();

                // The token and role are set before setLoginData, and the company id stored with
                // the login data comes from the input, not from the response.
                SessionManager.setToken(response.getAuthData().getToken());
                AppPreferences.saveRole(response.getAuthData().getRole().getRole());

                SessionManager.getInstance().setLoginData(response,input.getCompanyId());
                navigateToWithFlags(ProfileActivity.class, true);

            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                onDetach();
                showError(error.getMessage(), statusCode);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public BaseScreen createPresenter(BaseView view) {
        return new SocialSignUpPresenter(view);
    }

    /**
     * Returns true to the base class for every instance.
     */
    @Override
    public boolean isAutoRefresh() {
        return true;
    }
}
