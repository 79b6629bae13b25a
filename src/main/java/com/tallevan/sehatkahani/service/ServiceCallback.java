package com.tallevan.sehatkahani.service;

import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.SehatKahaniApplication;
import com.tallevan.sehatkahani.service.background.AuthenticationAlarmManager;

import app.network.ServiceCall;
import app.view.BaseView;
import app.view.LoadingView;

/**
 * The app's callback for its REST calls: a token the server no longer accepts signs the user out
 * (AuthenticationAlarmManager.onUnAuthorize), everything else is handled as app.network's
 * ServiceCallback does.
 */
public abstract class ServiceCallback<E> extends app.network.ServiceCallback<E> {

    public ServiceCallback(BaseView controller) {
        super(controller);
    }

    public ServiceCallback(BaseView controller, LoadingView loadingView) {
        super(controller, loadingView);
    }

    @Override
    public void onAccessTokenRevoked(ServiceCall<E> call, app.network.ServiceCallback<E> callback, String message, int code) {
        AuthenticationAlarmManager.getInstance().onUnAuthorize(
                SehatKahaniApplication.getInstance().getString(R.string.error_access_token_revoked));
    }

    @Override
    public void onUnAuthorized(ServiceCall<E> call, app.network.ServiceCallback<E> callback, String message, int code) {
        AuthenticationAlarmManager.getInstance().onUnAuthorize(message);
    }
}
