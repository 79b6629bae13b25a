/*
 * Shows the detail of one past appointment passed in the launching intent, after loading more of
 * its data from the server. onCreate reads the appointment and calls one of two detail endpoints,
 * chosen by its instant-consultation flag. The instant path attaches the returned consultation to
 * the existing object, while the regular path replaces the object with the server's copy. Both
 * paths then ask PastAppointmentDetailPresenter to show the detail, which reads the shared
 * pastAppointment field through the getters. Service failures go to showError.
 */
package com.tallevan.sehatkahani.activities;

import android.os.Bundle;
import android.text.TextUtils;

import com.tallevan.sehatkahani.activities.base.SessionActivity;
import com.tallevan.sehatkahani.entities.PastAppointment;
import com.tallevan.sehatkahani.screens.PastAppointmentDetailPresenter;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.response.ConsultationResponseSK;
import com.tallevan.sehatkahani.service.response.PastAppointmentResponse;
import com.tallevan.sehatkahani.tasks.Logger;
import com.tenpearls.android.entities.ErrorResponse;
import com.tallevan.sehatkahani.service.ServiceCallback;
import app.view.LoadingView;
import app.view.BaseView;
import app.ui.base.BaseScreen;

public class PastAppointmentDetailActivity extends SessionActivity implements LoadingView {
    private PastAppointment pastAppointment;
    private String tag = PastAppointmentDetailActivity.class.getSimpleName();

    private void loadInstantDetail(int id) {
        ((ServiceFactory) initializer).getPastAppointmentService().getInstantAppointmentDetail(id, pastAppointment.isInstantConsultation()).enqueue(
                new ServiceCallback<ConsultationResponseSK>(this, this) {

                    @Override
                    protected void onSuccess(ConsultationResponseSK response, int statusCode) {
                        pastAppointment.setConsultation(response.getConsultation());
                        // An existing description from the intent is kept; the consultation's
                        // description is used only when that one is null or empty.
                        if (TextUtils.isEmpty(pastAppointment.getDescription())) {
                            pastAppointment.setDescription(response.getConsultation().getDescription());
                        }
                        ((PastAppointmentDetailPresenter) presenter).showAppointmentDetail();
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                }
        );
    }

    private void loadAppointmentDetail(int id) {
        ((ServiceFactory) initializer).getPastAppointmentService().getAppointmentDetail(id, pastAppointment.isInstantConsultation()).enqueue(
                new ServiceCallback<PastAppointmentResponse>(this, this) {

                    @Override
                    protected void onSuccess(PastAppointmentResponse response, int statusCode) {
                        // The server's appointment replaces the intent copy entirely, so fields
                        // that only the intent copy carried are gone from here on.
                        pastAppointment = response.getPastAppointment();
                        ((PastAppointmentDetailPresenter) presenter).showAppointmentDetail();
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                }
        );
    }

    /**
     * Besides the base loading behavior, every change of the loading state also calls onDetach.
     */
    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        onDetach();
    }

    public String getAppointmentDescription() {
        return pastAppointment.getDescription();
    }

    /**
     * Reads the parcelable extra lazily on first access. Once the field is set it is never read
     * from the intent again, so a server copy assigned later is not overwritten. It stays null if
     * the extra is missing.
     */
    public PastAppointment getPastAppointment() {
        if (pastAppointment == null)
            pastAppointment = getIntent().getParcelableExtra("keyPastAppointment");
        return pastAppointment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPastAppointment();
        // Without the keyPastAppointment extra this line throws NullPointerException, since
        // pastAppointment is still null.
        Logger.getInstance().logInfo(tag, "past appointment " + pastAppointment.getId() + " instant appointment " + pastAppointment.isInstantConsultation());
        if (pastAppointment.isInstantConsultation())
            loadInstantDetail(pastAppointment.getId());
        else
            loadAppointmentDetail(pastAppointment.getId());
    }

    @Override
    public BaseScreen createPresenter(BaseView baseView) {
        return new PastAppointmentDetailPresenter(baseView);
    }

    @Override
    public void setTitle(int resId) {
        super.setTitle(resId);
    }

    /**
     * After the base hides the loading indicator, onPresenterReady is called again.
     */
    @Override
    public void hideLoading() {
        super.hideLoading();
        onPresenterReady();
    }

    @Override
    public boolean isAutoRefresh() {
        return true;
    }
}
