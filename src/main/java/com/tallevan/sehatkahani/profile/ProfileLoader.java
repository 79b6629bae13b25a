/*
 * Loads the signed-in user's profile as soon as it is constructed, choosing the patient or doctor
 * endpoint from the role stored in AppPreferences. A successful response is saved both to
 * AppPreferences and to the SessionManager singleton before the ProfileLoadListener hears
 * onProfileLoaded. A 404 also counts as loaded, so callers can proceed without a stored profile.
 * Unknown roles and other doctor failures report onProfileError, while a patient failure other
 * than 404 or 500 shows the server message as a toast instead.
 */
package com.tallevan.sehatkahani.profile;

import android.content.Context;
import android.widget.Toast;

import com.tallevan.sehatkahani.callbacks.ProfileLoadListener;
import com.tallevan.sehatkahani.entities.responses.DoctorProfileResponse;
import com.tallevan.sehatkahani.entities.responses.PatientProfileResponse;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tenpearls.android.entities.ErrorResponse;

import javax.net.ssl.HttpsURLConnection;

import app.view.BaseView;
import app.view.LoadingView;

public class ProfileLoader {

    private LoadingView view;
    private Context context;
    private final ProfileLoadListener profileListener;
    private final BaseView owner;

    private ServiceFactory serviceFactory;

    /**
     * The constructor itself starts the request, so every field must be assigned before
     * loadProfile is called at the end.
     */
    public ProfileLoader(Context context, LoadingView view, ProfileLoadListener profileLoadListener, ServiceFactory serviceFactory, BaseView owner) {
        this.view = view;
        this.context = context;
        this.profileListener = profileLoadListener;
        this.serviceFactory = serviceFactory;
        this.owner = owner;
        loadProfile();
    }

    private void loadProfile() {
        // Roles are compared exactly: any value other than "patient" or "doctor", including a
        // different letter case, ends in onProfileError without a network request.
        if (AppPreferences.getRole().equals("patient")) {
            loadPatientProfile();
        } else if (AppPreferences.getRole().equals("doctor")) {
            loadDoctorProfile();
        } else {
            if (profileListener != null) profileListener.onProfileError();
        }
    }

    private void loadDoctorProfile() {

        serviceFactory.getProfileService().getDoctorProfile().enqueue(new ServiceCallback<DoctorProfileResponse>(owner, view) {
            @Override
            protected void onSuccess(DoctorProfileResponse result, int code) {
                // Saved before the listener is notified, so a listener reading preferences or the
                // session already sees the new profile.
                AppPreferences.saveDoctorProfile(result.getProfile());
                SessionManager.getInstance().setDoctorData(result.getProfile());
                if (profileListener != null) profileListener.onProfileLoaded();
            }

            @Override
            protected void onFailure(ErrorResponse error, int code) {
                // Clears the loading state on failure before any listener is told.
                if (view != null) view.setLoading(false);
                // A missing profile still counts as loaded
                if (error.getStatus() == HttpsURLConnection.HTTP_NOT_FOUND) {
                   if (profileListener != null) profileListener.onProfileLoaded();
                } else {
                    if (profileListener != null) profileListener.onProfileError();
                }
            }
        });
    }

    private void loadPatientProfile() {

        serviceFactory.getProfileService().getPatientProfile().enqueue(new ServiceCallback<PatientProfileResponse>(owner, view) {
            @Override
            protected void onSuccess(PatientProfileResponse result, int code) {
                AppPreferences.savePatientProfile(result.getProfile());
                SessionManager.getInstance().setPatientData(result.getProfile());

                if (profileListener != null) profileListener.onProfileLoaded();
            }

            @Override
            protected void onFailure(ErrorResponse error, int code) {
                if (view != null) view.setLoading(false);
                if (error.getStatus() == HttpsURLConnection.HTTP_NOT_FOUND) {
                    if (profileListener != null) profileListener.onProfileLoaded();
                } else if (profileListener != null && error.getStatus() == HttpsURLConnection.HTTP_INTERNAL_ERROR) {
                        profileListener.onProfileError();
                } else {
                    // Any other status, for example 400, shows the server message as a long toast
                    // and the listener is never called.
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });
    }
}
