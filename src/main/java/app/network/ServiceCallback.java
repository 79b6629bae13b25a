/*
 * Turns the outcome of one service call into a screen's onSuccess or onFailure, and supplies a
 * default answer for each question asked about a reply: its status code, whether it succeeded,
 * whether the user is authorized, whether an update is needed, what the error text is, and how to
 * retry. success and failure both hide the loading view before reporting. failure reports only
 * while areCallbacksEnabled holds, but success reports every time. Error texts come from the
 * controller's activity resources, with built-in English fallbacks when no activity can be
 * reached.
 */
package app.network;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.tenpearls.android.entities.ErrorResponse;

import app.resources.StringIds;
import app.util.JsonUtils;
import app.view.BaseView;
import app.view.LoadingView;
import retrofit2.Response;

/**
 * Receives the result of a ServiceCall. ServiceCallImpl asks it how to treat each reply; a screen
 * implements only onSuccess and onFailure. The loading view, when given, is shown while the call
 * runs and hidden when it ends.
 */
public abstract class ServiceCallback<E> {
    /** Failures that never reached the server. */
    public static final int CODE_DEFAULT_ERROR = -2;
    /**
     * onInternetConnectionError passes this code to onFailure; getDefaultErrorCode returns
     * CODE_DEFAULT_ERROR.
     */
    public static final int CODE_NO_INTERNET = -1;

    /**
     * May be null; then callbacks always count as enabled and strings fall back to their built-in
     * text.
     */
    protected final BaseView controller;
    protected final LoadingView loadingView;

    public ServiceCallback(BaseView controller) {
        this(controller, null);
    }

    public ServiceCallback(BaseView controller, LoadingView loadingView) {
        this.controller = controller;
        this.loadingView = loadingView;
    }

    protected abstract void onSuccess(E response, int code);

    protected abstract void onFailure(ErrorResponse error, int code);

    public BaseView getController() {
        return controller;
    }

    /**
     * True when there is no controller, or when the controller's activity exists and is not
     * destroyed; a controller whose getBaseActivity returns null disables callbacks.
     */
    public boolean areCallbacksEnabled() {
        Activity activity = controller == null ? null : controller.getBaseActivity();
        return controller == null || (activity != null && !activity.isDestroyed());
    }

    public boolean isOnline() {
        return true;
    }

    public void getOfflineResponse(Object request) {
    }

    public void willStartCall() {
        if (loadingView != null) loadingView.setLoading(true);
    }

    protected void onInternetConnectionError(ServiceCall<E> call) {
        failure(getString(StringIds.error_internet_connection, "No internet connection."), CODE_NO_INTERNET);
    }

    public int getStatusCode(Response<E> response) {
        return response.code();
    }

    public boolean isSuccessful(Response<E> response) {
        return response.isSuccessful();
    }

    /**
     * Only 401 counts as unauthorized; 403 and every other code are treated as authorized here.
     */
    public boolean isAuthorized(int code) {
        return code != 401;
    }

    public boolean isUpdateAvailable(int code) {
        return false;
    }

    public String getUpdateUrl(Response<E> response) {
        return "";
    }

    public void onUpdateAvailable(String message, String url) {
    }

    public void onUnAuthorized() {
    }

    /**
     * By default this is treated as an ordinary failure, and the call and callback arguments are
     * ignored.
     */
    public void onUnAuthorized(ServiceCall<E> call, ServiceCallback<E> callback, String message, int code) {
        failure(message, code);
    }

    public void onAccessTokenRevoked(ServiceCall<E> call, ServiceCallback<E> callback, String message, int code) {
        failure(message, code);
    }

    public String getDefaultErrorMessage() {
        return getString(StringIds.error_message_default, "Something went wrong. Please try again.");
    }

    public int getDefaultErrorCode() {
        return CODE_DEFAULT_ERROR;
    }

    /** The server's meta.message, or the default message when the reply has none. */
    public String getErrorMessage(JsonObject errorJson, int code) {
        // For example, {"meta":{"message":"Bad token"}} gives "Bad token"; an empty message falls
        // back to getDefaultErrorMessage.
        String message = JsonUtils.getString(JsonUtils.getObject(errorJson, "meta"), "message");
        return message.isEmpty() ? getDefaultErrorMessage() : message;
    }

    /**
     * Re-enqueues the same call object with this same callback, so the retry reports to the same
     * onSuccess and onFailure.
     */
    public void initiateRetry(ServiceCall<E> call) {
        call.enqueue(this);
    }

    public void success(E response, int code) {
        // The loading view is hidden before onSuccess runs, so a screen that starts another call
        // from onSuccess can show it again.
        stopLoading();
        onSuccess(response, code);
    }

    public void failure(String message, int code) {
        // The loading view is hidden even when callbacks are disabled; only the onFailure report
        // is skipped.
        stopLoading();
        if (areCallbacksEnabled()) onFailure(new ErrorResponse(message, code), code);
    }

    private void stopLoading() {
        if (loadingView != null) loadingView.setLoading(false);
    }

    /**
     * Resolves the id through the controller's activity; without a controller or an activity the
     * English fallback is returned.
     */
    private String getString(int id, String fallback) {
        Activity activity = controller == null ? null : controller.getBaseActivity();
        return activity == null ? fallback : activity.getString(id);
    }
}
