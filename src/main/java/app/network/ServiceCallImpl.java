/*
 * Wraps a Retrofit call, checks connectivity before sending, and passes each outcome to a
 * ServiceCallback on the main thread. enqueue can answer early with an offline or no-network
 * result; otherwise it starts the call and posts the reply or failure to the main looper. The
 * reply is then sorted into the revoked-token, unauthorized, update-available, success and failure
 * cases. Failures go through notifyFailure, which reports them and can then hand the callback a
 * clone of this call for a retry, carrying over the retry settings and count.
 */
package app.network;

import com.google.gson.JsonObject;
import com.tallevan.sehatkahani.utils.AppLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.resources.StringIds;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.StringUtils;

import java.net.SocketTimeoutException;

final class ServiceCallImpl<E> implements ServiceCall<E> {

    private final Call<E> call;

    /**
     * This will keep track of number of retry done for individual called.
     */
    private int retryCount;

    /**
     * Retrying is off by default; setRetryable turns it on, and notifyFailure retries only while
     * this is true.
     */
    private boolean retryEnabled = false;

    /**
     * Limit of how many times call should retry. A value of zero or less means no limit.
     */
    private int retryLimit;

    ServiceCallImpl(Call<E> call) {
        this.call = call;

        // Set default retry count.
        retryLimit = -1;
        retryCount = 0;
    }

    @Override
    public ServiceCall<E> clone() {
        // A Retrofit call runs only once, so a retry needs a fresh copy. The count is copied so
        // that the limit covers the whole chain of clones.
        ServiceCallImpl<E> callImpl = new ServiceCallImpl<>(call.clone());
        callImpl.retryLimit = retryLimit;
        callImpl.retryCount = retryCount;
        callImpl.retryEnabled = retryEnabled;
        return callImpl;
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public ServiceCall<E> setRetryable(boolean retryable) {
        retryEnabled = retryable;
        return this;
    }

    @Override
    public void enqueue(final ServiceCallback<E> callback) {
        // These checks run only when the callback has a controller. Offline mode answers from
        // getOfflineResponse, a missing activity drops the call with no callback at all, and no
        // network is reported through onInternetConnectionError with this call.
        if (callback.getController() != null) {
            if (!callback.isOnline()) {
                callback.getOfflineResponse(call.request().url());
                return;
            } else if (callback.getController().getBaseActivity() == null) {
                return;
            } else if (!NetworkUtils.isNetworkAvailable(callback.getController()
                    .getBaseActivity())) {
                callback.onInternetConnectionError(this);
                return;
            }
        }

        // willStartCall runs only after every check has passed, and it runs on the calling thread.
        callback.willStartCall();
        // Replies are handed to the callback on the main thread, as Retrofit's own adapter does.
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        call.enqueue(new Callback<E>() {

            @Override
            public void onFailure(Call<E> callImpl, Throwable t) {
                main.post(() -> onCallFailure(callback, callImpl, t));
            }

            @Override
            public void onResponse(Call<E> callImpl, Response<E> response) {
                main.post(() -> onCallResponse(callback, callImpl, response));
            }
        });
    }

    private void onCallFailure(ServiceCallback<E> callback, Call<E> callImpl, Throwable
            throwable) {
        // A cancelled call is dropped without reporting a failure and without a retry.
        if (callImpl.isCanceled()) return;

        String errorMessage = throwable.getMessage();
        // A timeout is shown with the localized timeout string when an activity is there to supply
        // it. A blank or null message then falls back to the callback's default.
        if (throwable instanceof SocketTimeoutException && callback.getController() != null
                && callback.getController().getBaseActivity() != null) {
            errorMessage = callback.getController().getBaseActivity()
                    .getString(StringIds.error_connection_timeout);
        }

        if (StringUtils.isBlank(errorMessage)) {
            errorMessage = callback.getDefaultErrorMessage();
        }

        notifyFailure(callback, errorMessage, callback.getDefaultErrorCode());
    }

    private void onCallResponse(ServiceCallback<E> callback, Call<E> callImpl, Response<E>
            response) {
        if (callImpl.isCanceled()) return;

        AppLogger.logDebug("response for request url:" + callImpl.request().url());

        int code = callback.getStatusCode(response);
        JsonObject errorJson = null;

        AppLogger.logDebug("call code  " + code);

        // If the error body cannot be parsed, errorJson stays null and getErrorType returns an
        // empty type.
        try {
            if (response.errorBody() != null) {
                errorJson = JsonUtils.parseJson(response.errorBody().string()).getAsJsonObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Order matters here. An unauthorized code whose meta type is NotAuthorizedException
        // counts as a revoked token, and any other unauthorized code gets both onUnAuthorized
        // calls. Neither branch returns, so the success check below still runs, though no failure
        // is reported for these codes.
        if (!callback.isAuthorized(code) && getErrorType(errorJson).equalsIgnoreCase
                ("NotAuthorizedException")) {

            callback.onAccessTokenRevoked(this, callback, callback.getErrorMessage(errorJson, code), code);
        } else if (!callback.isAuthorized(code)) {
            AppLogger.logDebug("unauthorized call :" + code);

            callback.onUnAuthorized();

            callback.onUnAuthorized(this, callback, callback.getErrorMessage(errorJson, code), code);
        } else if (callback.isUpdateAvailable(code)) {

            AppLogger.logDebug("Update Available :" + code);

            // With no error body, both the message and the URL are passed as empty strings. This
            // branch returns, so neither success nor failure follows.
            if (response.errorBody() != null) {
                callback.onUpdateAvailable(callback.getErrorMessage(errorJson, code), callback
                        .getUpdateUrl(response));
            } else {
                callback.onUpdateAvailable("", "");
            }
            return;

        }

        try {
            // With callbacks disabled nothing more is reported, but the authorization branches
            // above have already run.
            if (!callback.areCallbacksEnabled()) {
                return;
            }

            if (callback.isSuccessful(response)) {
                callback.success(response.body(), code);
            } else {
                // An unsuccessful reply with an unauthorized code reports no failure here, because
                // the branches above have already handled it.
                if (callback.isAuthorized(code)) {
                    notifyFailure(callback, callback.getErrorMessage(errorJson, code), code);
                }
            }

        } catch (Exception e) {
            // An exception thrown by the callback's success or error handling becomes a default
            // failure, which can also start a retry.
            notifyFailure(callback, callback.getDefaultErrorMessage(), callback
                    .getDefaultErrorCode());
        }
    }

    private void notifyFailure(ServiceCallback<E> callback, String errorMessage, int errorCode) {
        callback.failure(errorMessage, errorCode);

        if (!retryEnabled) {
            return;
        }

        // The count is raised before the check. With a limit of 2, the first and second failures
        // retry and the third does not. With the default limit of -1, every failure retries, and
        // the failure itself is always reported first.
        retryCount++;
        if (retryLimit > 0 && retryCount > retryLimit) {
            return;
        }

        callback.initiateRetry(clone());

    }

    /**
     * Reads meta.type from the error JSON. A missing error JSON, or any exception while reading
     * it, gives an empty string.
     */
    String getErrorType(JsonObject errorJson) {
        String errorType = "";
        try {
            if (errorJson != null) {
                JsonObject errorObject = JsonUtils.getObject(errorJson, "meta");
                if (errorObject.has("type"))
                    errorType = JsonUtils.getString(errorObject, "type");

            }
        } catch (Exception e) {
        }
        return errorType;
    }

    @Override
    public boolean isExecuted() {
        return call != null && call.isExecuted();
    }
}
