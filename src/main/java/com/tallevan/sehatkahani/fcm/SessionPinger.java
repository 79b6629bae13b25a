/*
 * Checks the stored session with the server before a push is acted on. ping sends an asynchronous
 * auth ping and runs the listener when the reply body has status 200, when the request fails, or
 * when building the call throws. Any other reply unsubscribes PubNub, empties the stored
 * authorization and skips the listener. One lazily created instance keeps the auth service and the
 * latest call between pings.
 */
package com.tallevan.sehatkahani.fcm;

import android.content.Context;

import com.tallevan.sehatkahani.callbacks.CompletionListener;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.session.PubNubManager;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.interfaces.AuthService;
import com.tallevan.sehatkahani.service.response.SuccessEmptyResponseSK;
import com.tallevan.sehatkahani.utils.AppLogger;

import app.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SessionPinger {
    private Call<SuccessEmptyResponseSK> pingCall;
    private static SessionPinger instance;
    private AuthService authService;

    private SessionPinger() {
    }

    public static SessionPinger getInstance() {
        if (instance == null) {
            instance = new SessionPinger();
        }
        return instance;
    }

    private void resetLocalSession() {
        PubNubManager.getInstance().unsubscribe();
    }

    void ping(Context context, final CompletionListener completionListener) {
        try {
            // The service is built once and then reused. If the factory still returns null, the
            // API client is initialised with the given context and the factory is asked again.
            if (authService == null) {
                ServiceFactory serviceFactory = new ServiceFactory();
                authService = serviceFactory.getAuthService();
            }
            if (authService == null) {
                ApiClient.getInstance().init(context, true);
                ServiceFactory serviceFactory = new ServiceFactory();
                authService = serviceFactory.getAuthService();
            }

            pingCall = authService.ping();
            pingCall.enqueue(new Callback<SuccessEmptyResponseSK>() {
                @Override
                public void onResponse(Call<SuccessEmptyResponseSK> call, Response<SuccessEmptyResponseSK> response) {
                    // For a non-2xx HTTP reply Retrofit gives a null body, so that case also takes
                    // the else branch and the listener is not run.
                    if (response.body() != null && response.body().getStatus() == 200) {
                        // session still valid
                        completionListener.onComplete();
                    } else {
                        // session no longer valid: reset it and clear the stored authorization
                        resetLocalSession();
                        SessionPreferences.getInstance().setAuthorization("");
                    }
                }

                @Override
                public void onFailure(Call<SuccessEmptyResponseSK> call, Throwable t) {
                    // on a network failure the error is logged and the push is still dispatched
                    // without the server check
                    AppLogger.logError("SessionPinger", "ping failed", new Exception(t));
                    completionListener.onComplete();
                }
            });
        } catch (Exception ex) {
            // Any exception while building or enqueuing the call still runs the listener, just as
            // onFailure does.
            pingCall = null;
            AppLogger.logError("OK","yr exception arhi ha",ex);
            completionListener.onComplete();
        }
    }
}
