package com.tallevan.sehatkahani.fragments;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.entities.responses.DoctorProfileResponse;
import com.tallevan.sehatkahani.entities.responses.PatientProfileResponse;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.SettingsScreen;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.google.android.material.snackbar.Snackbar;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import app.network.ServiceCall;
import app.ui.base.BaseScreen;
import app.util.NetworkUtils;
import app.view.BaseView;

import java.util.Locale;

/**
 * Settings screen for both doctors and patients. A save first sends any changed settings, then
 * applies a language change, which recreates the activity.
 */
public class SettingsFragment extends BaseFragment {

    private DoctorData doctorData;
    private PatientData patientData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This throws when the fragment has no arguments; the title is only set when the bundle
        // has a "title" key.
        updateTitle(getArguments());
    }

    private void updateTitle(Bundle bundle) {
        if (getBaseActivity() != null) {
            if (getBaseActivity().getSupportActionBar() != null) {
                if (bundle.containsKey("title")) {
                    getBaseActivity().getSupportActionBar().setTitle(bundle.getString("title"));
                }
            }
        }
    }

    /**
     * This method will be used to create presenter i.e #{@link SettingsScreen}.
     *
     * @param view view created by #{@link BaseView}.
     * @return a base screen i.e #{@link SettingsScreen}.
     */
    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new SettingsScreen(view);
    }

    /**
     * This method will set language of the app for both i.e English and Urdu.
     *
     * @param language it is actually the language that we need to change.
     */
    public void setLanguage(String language) {
        // Only "English" and "Urdu" are accepted; any other value shows a toast and leaves the
        // saved language unchanged.
        String langValue;
        switch (language) {
            case "English":
                langValue = "en";
                break;
            case "Urdu":
                langValue = "ur";
                break;
            default:
                showToast("Invalid language");
                return;
        }
        // The display name is saved, not the locale code, so getSavedLanguage returns "English" or
        // "Urdu".
        AppPreferences.saveLanguage(language);

        Locale locale = new Locale(langValue);
        Locale.setDefault(locale);
        Resources resources = getContext().getResources();
        Configuration configuration = resources.getConfiguration();
        // For Urdu the layout direction follows the locale, which makes it right to left.
        configuration.setLayoutDirection(locale);
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // The activity is recreated so the new locale and layout direction are loaded.
        getActivity().recreate();
    }



    /**
     * This method will load the doctor settings.
     */
    public void loadDoctorSettings() {
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            showNoNetwork();
            return;
        }
        ServiceCall<DoctorProfileResponse> call = ((ServiceFactory) service)
                .getDoctorService()
                .fetchDoctorDetails();
        call.enqueue(new ServiceCallback<DoctorProfileResponse>(this) {
            @Override
            protected void onSuccess(DoctorProfileResponse response, int responseCode) {
                // Cached so hasSettingsChanged can compare against it; until this reply arrives, a
                // save only changes the language.
                doctorData = response.getProfile();
                ((SettingsScreen) presenter).populateSettings(response.getProfile());
            }

            @Override
            protected void onFailure(ErrorResponse response, int responseCode) {
                showError(response.getMessage(), responseCode);
            }
        });
    }

    public void loadPatientSettings(){
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            showNoNetwork();
            return;
        }
        ServiceCall<PatientProfileResponse> call = ((ServiceFactory) service)
                .getProfileService()
                .getPatientProfile();
        call.enqueue(new ServiceCallback<PatientProfileResponse>(this) {
            @Override
            protected void onSuccess(PatientProfileResponse response, int responseCode) {
                patientData = response.getProfile();
                ((SettingsScreen) presenter).setMuteNotificationSwitch(response.getProfile().getPatientSettings().getMuteNotification());
            }

            @Override
            protected void onFailure(ErrorResponse response, int responseCode) {
                showError(response.getMessage(), responseCode);
            }
        });
    }

    /**
     * This method will be used to get Saved Language by doctor either it is Urdu or English.
     *
     * @return the language string that will be used to set in settings.
     */
    public String getSavedLanguage() {
        return AppPreferences.getLanguage();
    }

    public void showNoNetwork() {
        Snackbar.make(getBaseActivity().getRootView(), getString(R.string.no_network_available), Snackbar.LENGTH_LONG).show();
    }

    /**
     * This method will send the doctor settings to the server if any of them has changed, and then apply the
     * given language if there is one.
     *
     * @param currentInstantOffer    will represents the current status of instant offer.
     * @param currentMuteNotification will represents the current status of mute notification.
     * @param timeToBookAppointment  will represents the current status of timeToBookAppointment.
     * @param language               will represents the current language status.
     */
    public void updateDoctorSettings2(Boolean currentInstantOffer, Boolean currentMuteNotification, Integer timeToBookAppointment, String language) {
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            showNoNetwork();
            return;
        }

        // The language is applied after the request finishes, whether it succeeds or fails,
        // because recreating the activity right away would drop the callback.
        if (doctorData != null && hasSettingsChanged(currentInstantOffer, currentMuteNotification, timeToBookAppointment)) {

            ServiceCall<Void> call = ((ServiceFactory) service)
                    .getDoctorService()
                    .updateDoctorSettings(
                            currentInstantOffer,
                            currentMuteNotification,
                            timeToBookAppointment);

            call.enqueue(new ServiceCallback<Void>(SettingsFragment.this) {
                @Override
                protected void onSuccess(Void response, int responseCode) {
                    showToast(getString(R.string.setting_changed));
                    // The cached copy is updated so that saving the same values again counts as no
                    // change.
                    doctorData.getDoctorSettings().setInstantConsultation(currentInstantOffer);
                    doctorData.getDoctorSettings().setMuteNotifications(currentMuteNotification);
                    doctorData.getDoctorSettings().setTimeToBookAppointment(timeToBookAppointment);

                    if (language != null)
                        setLanguage(language);
                }

                @Override
                protected void onFailure(ErrorResponse response, int responseCode) {
                    showError(response.getMessage(), responseCode);
                    if (language != null)
                        setLanguage(language);
                }

            });
        } else {
            if (language != null)
                setLanguage(language);
            else showToast(getString(R.string.no_settings_change));
        }
    }


    /**
     * This method will check if any setting has been changed by the doctor.
     *
     * @param currentInstantOffer     will represent the current status of instant offer.
     * @param currentMuteNotification will represent the current status of mute notification.
     * @param timeToBookAppointment   will represent the current status of time to book appointment.
     * @return True if status has been changed otherwise false.
     */
    private boolean hasSettingsChanged(Boolean currentInstantOffer, Boolean currentMuteNotification, Integer timeToBookAppointment) {
        // A null Boolean argument, or a null stored setting, throws on unboxing. For example,
        // stored instant = true and current = false counts as a change.
        return doctorData != null && (!doctorData.getDoctorSettings().getInstantConsultation() == currentInstantOffer || !doctorData.getDoctorSettings().getMuteNotifications() == currentMuteNotification || !doctorData.getDoctorSettings().getTimeToBookAppointment().equals(timeToBookAppointment));
    }

    public void updatePatientSettings2(boolean currentMuteNotification, String language){

        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            showNoNetwork();
            return;
        }

        // Patient settings are only sent when mute differs from the cached profile; before the
        // profile loads, only the language is applied.
        if (patientData != null && !patientData.getPatientSettings().getMuteNotification() == currentMuteNotification) {

            ServiceCall<Void> call = ((ServiceFactory) service)
                    .getDoctorService()
                    .updatePatientSettings(currentMuteNotification);

            call.enqueue(new ServiceCallback<Void>(SettingsFragment.this) {
                @Override
                protected void onSuccess(Void response, int responseCode) {
                    showToast(getString(R.string.setting_changed));
                    patientData.getPatientSettings().setMuteNotifications(currentMuteNotification);

                    if (language != null)
                        setLanguage(language);
                }

                @Override
                protected void onFailure(ErrorResponse response, int responseCode) {
                    showError(response.getMessage(), responseCode);
                    if (language != null)
                        setLanguage(language);
                }

            });
        } else {
            if (language != null)
                setLanguage(language);
            else showToast(getString(R.string.no_settings_change));
        }

    }
}
