/*
 * Common base for the app's screens. It creates the service factory and applies the saved language
 * as the app locale on create and on resume. Loading, result and destroy events are forwarded to
 * the presenter when it is a BaseFragment, and the class also offers navigation, error display and
 * a network check with a retry snackbar. onPause and onResume share an application-wide flag:
 * after the app has gone to the background, the next resume with a login token sends the device
 * time zone to the server once. Subclasses can override the empty hooks for network restore, view
 * teardown and session messages.
 */
package com.tallevan.sehatkahani.activities.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;

import com.tallevan.sehatkahani.SehatKahaniApplication;
import com.tallevan.sehatkahani.screens.BaseFragment;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.NotificationHelper;
import com.google.android.material.snackbar.Snackbar;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import app.util.NetworkUtils;
import app.view.LoadingView;

import java.util.Calendar;
import java.util.Locale;

public abstract class BaseActivity extends app.base.BaseActivity implements LoadingView {

    /**
     * Last snackbar shown by checkNetworkConnection; the retry action reads this field when
     * tapped.
     */
    Snackbar snackbar;

    /**
     * Returns a new ServiceFactory on every call.
     */
    @Override
    protected ServiceFactory createInitializer() {
        return new ServiceFactory();
    }

    /**
     * True only when the layout contains the toolbar view.
     */
    @Override
    public boolean isAutoRefresh() {
        return findViewById(R.id.layoutToolbar) != null;
    }

    /**
     * An errorCode of -1 shows the generic internet error string; any other code shows the given
     * message.
     */
    public void showError(String message, int errorCode) {
        if (errorCode == ServiceCallback.CODE_NO_INTERNET)
            setScreenTitle(getResources().getString(R.string.internet_error));
        else {
            setScreenTitle(message);
        }
    }

    /**
     * Uses the inherited initializer cast to ServiceFactory. Both callbacks are empty, so the
     * result is ignored and no error reaches the user.
     */
    public void sendTimeZoneToServer() {
        ((ServiceFactory) initializer).getDoctorService().sendTimeZone(Calendar.getInstance().getTimeZone()
                .getID()).enqueue(new ServiceCallback<Void>(this) {
            @Override
            protected void onSuccess(Void obj, int errorCode) {

            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int errorCode) {

            }
        });
    }

    public void navigateTo(final Class<?> nextActivityClass) {
        navigateToWithFlags(nextActivityClass, false);
    }

    /**
     * When cleatStack is true the existing task is cleared and the activity starts in a fresh one,
     * so back cannot return to earlier screens.
     */
    public void navigateToWithFlags(final Class<?> nextActivityClass, boolean cleatStack) {
        Intent i = new Intent(BaseActivity.this, nextActivityClass);
        if (cleatStack)
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Does nothing unless the presenter is a BaseFragment; hideLoading, onActivityResult and
     * onDestroy forward the same way.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if (presenter != null && presenter instanceof BaseFragment) {
            ((BaseFragment) presenter).setLoading(isLoading);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null && presenter instanceof BaseFragment) {
            ((BaseFragment) presenter).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the activity is left.
        AppUtils.hideKeyboardFromActivity(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String languageToLoad;
        // Maps the saved language name to a locale code; any value other than "English" or "Urdu"
        // falls back to "en".
        switch (AppPreferences.getLanguage()) {
            case "English":
                languageToLoad = "en";
                break;
            case "Urdu":
                languageToLoad = "ur";
                break;
            default:
                languageToLoad = "en";
                break;
        }

        // Locale.setDefault changes the process-wide default, and updateConfiguration makes
        // resources loaded after this point use the chosen language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null && presenter instanceof BaseFragment)
            ((BaseFragment) presenter).onScreenDestroyed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar's home button acts like back.
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After one second, if the app is in the background by then, the application flag is set
        // so that the next onResume sends the time zone. A pause that ends with the app still in
        // front leaves the flag as it was.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NotificationHelper.isAppInBackground(BaseActivity.this)) {
                    SehatKahaniApplication.getInstance().setAppEnabled(true);
                }
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The locale is applied again on every resume, so a language saved while this screen was
        // hidden takes effect when it returns.
        String languageToLoad;
        switch (AppPreferences.getLanguage()) {
            case "English":
                languageToLoad = "en";
                break;
            case "Urdu":
                languageToLoad = "ur";
                break;
            default:
                languageToLoad = "en";
                break;
        }

        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        // Sent only when a login token exists. The flag is cleared right away, so later resumes
        // skip the call until the app goes to the background again.
        if (SehatKahaniApplication.getInstance().isAppEnabled() && !TextUtils.isEmpty(SessionManager.getToken())) {
            sendTimeZoneToServer();
            SehatKahaniApplication.getInstance().setAppEnabled(false);
        }
    }

    @Override
    public void hideLoading() {
        if (presenter != null && presenter instanceof BaseFragment) {
            ((BaseFragment) presenter).hideLoading();
        }
    }

    /**
     * Returns true with no UI when a network is available. Otherwise it shows an indefinite
     * snackbar with a retry action and returns false.
     */
    public boolean checkNetworkConnection() {
        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
            return true;
        } else {
            // Show Snackbar with text and action.
            Snackbar snackbar = Snackbar.make(getRootView(), getString(R.string.no_network), Snackbar.LENGTH_INDEFINITE);
            // On retry with the network back, the stored snackbar is acted on and
            // onNetworkRestored runs. If still offline, a new check shows another snackbar and
            // onViewDestroyed runs.
            snackbar.setAction(getString(R.string.retry), view -> {
                if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
                    this.snackbar.dismiss();
                    onNetworkRestored();
                } else {
                    checkNetworkConnection();
                    onViewDestroyed();
                }
            });
            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            // Stored in the field because the retry action reads this.snackbar, not the local
            // variable, when it is tapped.
            this.snackbar = snackbar;
            snackbar.show();
            return false;
        }
    }

    /**
     * Empty hooks for subclasses; both are called from the retry action above.
     */
    public void onNetworkRestored() {
    }

    public void onViewDestroyed() {
    }

    /**
     * Empty hook; SessionActivity passes the FCM token to it when a token refresh arrives.
     */
    protected void onSessionMessage(String token) {

    }
}
