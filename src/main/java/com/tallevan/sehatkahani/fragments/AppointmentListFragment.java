/*
 * Loads paged appointment lists from the appointment service and hands them to a
 * ConsultationScreen presenter, which is cast from the inherited presenter field. onCreate reads
 * the consultation type and an optional search filter. For the "Upcoming" type it also registers a
 * local broadcast receiver and starts a one-minute polling loop, and both of these trigger
 * presenter refreshes. loadPage routes to the all-appointments endpoint or the by-status endpoint,
 * and the by-status path sends past-tab requests on to loadConsultedAppointments. Cancelling an
 * appointment and creating a consultation both end in a presenter refresh on success.
 */
package com.tallevan.sehatkahani.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.activities.PatientPublicProfileActivity;
import com.tallevan.sehatkahani.activities.PublicProfileActivity;
import com.tallevan.sehatkahani.callbacks.TextProvider;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.PastAppointment;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.entities.models.SearchDoctorData;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.ConsultationScreen;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.response.AppointmentListResponse;
import com.tallevan.sehatkahani.service.response.SuccessEmptyResponseSK;
import com.tallevan.sehatkahani.utils.DrawerNavigator;
import com.tallevan.sehatkahani.session.SessionManager;
import com.sehatkahani.corp.app.R;
import app.util.CollectionUtils;
import app.view.BaseView;
import app.ui.base.BaseScreen;
import com.tenpearls.android.entities.ErrorResponse;

import java.util.ArrayList;

public class AppointmentListFragment extends BaseFragment {

    /**
     * Holds the "consultation" argument, or "" when that key is absent. It is compared against
     * "Upcoming", "All" and "Consulted,Dropped" to choose endpoints and behaviour.
     */
    private String consultationType;
    /**
     * Taken from the session text in onCreate or set by applyFilter.
     */
    private String searchFilter;
    /**
     * Read only in onCreate, so setSession has to be called before onCreate for its text to become
     * the initial search filter.
     */
    private TextProvider session;

    /**
     * Runs refreshTask for the polling loop, and posts to the thread that created this fragment.
     */
    Handler handler = new Handler();
    /**
     * Created by startPolling; stopPolling removes pending posts of this exact Runnable instance.
     */
    Runnable refreshTask;


    /**
     * Receives "upcomingAppointment" broadcasts and restarts the presenter's refresh. It is only
     * registered when the type is "Upcoming".
     */
    private BroadcastReceiver appointmentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ((ConsultationScreen) presenter).startRefresh();
        }
    };
    /**
     * Fetches past consultations for the current type, 20 per page. The caller's append choice is
     * not used here; the presenter appends for any page after the first.
     */
    private void loadConsultedAppointments(final int currentPage) {
        ((ServiceFactory) service).getPastAppointmentService()
                .fetchConsultationByStatus(consultationType, 20, currentPage)
                .enqueue(new ServiceCallback<AppointmentListResponse>(this) {
                    @Override
                    protected void onSuccess(AppointmentListResponse response, int statusCode) {

                        // For the combined "Consulted,Dropped" type, every returned appointment is
                        // marked as a consultation before display. A null or empty list skips the
                        // loop.
                        if (AppointmentListFragment.this.consultationType.equals("Consulted,Dropped") && !CollectionUtils.isCollectionEmpty(response.getAppointments())){
                            for (PastAppointment pastAppointments : response.getAppointments()){
                                pastAppointments.setIsConsultation(true);
                            }
                        }


                        ((ConsultationScreen) presenter).showAppointments(response.getAppointments(),
                                currentPage == 0);
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        // Concatenating with "" turns a null message into the text "null", so
                        // showError always receives a String. An empty list is then still pushed
                        // to the presenter.
                        showError(errorResponse.getMessage() + "", statusCode);
                        ((ConsultationScreen) presenter).showAppointments(new ArrayList<PastAppointment>(),
                                currentPage == 0);
                    }
                });
    }

    /**
     * Registers with the app-local LocalBroadcastManager, so only in-process broadcasts with this
     * action arrive.
     */
    private void registerReceiver() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(appointmentReceiver,
                new IntentFilter("upcomingAppointment"));
    }

    public void setSession(TextProvider session) {
        this.session = session;
    }

    // Refreshes the list every minute until stopped
    void startPolling(){
        // The Runnable re-posts itself before refreshing, so after the first tick it runs every
        // 60000 ms until its pending post is removed.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 60000);
                ((ConsultationScreen) presenter).refreshAdapter();
            }
        };
        // The first tick fires 60 s after startPolling by posting refreshTask, which from then on
        // posts itself.
        handler.postDelayed(refreshTask, 60000);
    }

    void stopPolling(){
        handler.removeCallbacks(refreshTask);
    }


    @Override
    public void onDestroy() {

        // Unregisters under the same "Upcoming" condition that onCreate used to register the
        // receiver.
        if (isUpcoming() && appointmentReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(appointmentReceiver);
        }
        super.onDestroy();

    }

    /**
     * Sends the appointment id, the appointment's own stored cancel reason and the caller's
     * reason. Success restarts the presenter refresh; failure only shows the error.
     */
    public void cancelAppointment2(PastAppointment appointment, final String reason) {

        ((ServiceFactory) service).getPastAppointmentService()
                .cancelAppointment(appointment.getId(), appointment.getCancelReason(),
                        reason)
                .enqueue(new ServiceCallback<SuccessEmptyResponseSK>(this) {
                    @Override
                    protected void onSuccess(SuccessEmptyResponseSK response, int statusCode) {
                        ((ConsultationScreen) presenter).startRefresh();
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage() + "", statusCode);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling is started again in onResume.
        stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        if ("Upcoming".equals(consultationType)) {
            stopPolling();
            startPolling();
        }
    }

    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        return new ConsultationScreen(baseView);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void refreshData() {
        ((ConsultationScreen) presenter).hideRefreshing();
        super.refreshData();
    }


    /**
     * A null date is ignored. Otherwise the date becomes the filter and page 0 is requested with
     * append true. Example: with type "All", this calls loadAllAppointments(0, true) using the new
     * filter.
     */
    public void applyFilter(String date) {
        if (date != null) {
            this.searchFilter = date;
            loadPage(getConsultationType().equals("All"), 0, true);
        }
    }

    /**
     * Creates a consultation from an appointment id and drop duration. On success it opens the
     * consultation-requests drawer page, sets the pending-consultation flag and refreshes. It
     * hides progress in both callbacks but never shows it itself.
     */
    public void createConsultation(String id, final int dropDuration) {
        ((ServiceFactory) service).getConsultationService()
                .createConsultationByAppointment(id, dropDuration)
                .enqueue(new ServiceCallback<SuccessEmptyResponseSK>(this) {
                    @Override
                    protected void onSuccess(SuccessEmptyResponseSK response, int statusCode) {
                        presenter.hideProgress();
                        showToast(getString(R.string.consultation_created));
                        DrawerNavigator.openDrawerPage(getBaseActivity(), R.id.nav_consultations_request);
                        SessionPreferences.getInstance().setPendingConsultation(true);
                        ((ConsultationScreen) presenter).startRefresh();
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        presenter.hideProgress();
                        showError(errorResponse.getMessage() + "", statusCode);
                    }
                });
    }


    /**
     * Passes the current filter, which may be null, with page size 20. Unlike the by-status path,
     * a failure does not push an empty list.
     */
    public void loadAllAppointments(final int currentPage, final boolean append) {
        ((ServiceFactory) service).getPastAppointmentService()
                .fetchAllAppointments(currentPage, searchFilter, 20)
                .enqueue(new ServiceCallback<AppointmentListResponse>(this) {
                    @Override
                    protected void onSuccess(AppointmentListResponse response, int statusCode) {
                        ((ConsultationScreen) presenter).showAppointments(response.getAppointments(),
                                append);
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage() + "", statusCode);
                    }
                });
    }

    public void loadAppointmentsByStatus(final int currentPage, final boolean append) {
        // On the past tab, any type other than "Upcoming" goes to the consulted endpoint. Example:
        // past tab with "Consulted,Dropped" calls loadConsultedAppointments and ignores append.
        if (!consultationType.equals("Upcoming") && isPastTab()) {

            loadConsultedAppointments(currentPage);
        } else {
            ((ServiceFactory) service).getPastAppointmentService()
                    .fetchAppointmentByStatus(consultationType, searchFilter,
                            20, currentPage)
                    .enqueue(new ServiceCallback<AppointmentListResponse>(this) {
                        @Override
                        protected void onSuccess(AppointmentListResponse response, int statusCode) {
                            ((ConsultationScreen) presenter).showAppointments(response.getAppointments(),
                                    append);
                        }

                        @Override
                        protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                            showError(errorResponse.getMessage() + "", statusCode);
                            ((ConsultationScreen) presenter).showAppointments(new ArrayList<PastAppointment>(),
                                    append);
                        }
                    });
        }
    }

    /**
     * Chooses the endpoint: isAll uses the all-appointments call, and anything else uses the
     * by-status routing.
     */
    public void loadPage(boolean isAll, final int currentPage, final boolean append) {
        if (isAll) {
            loadAllAppointments(currentPage, append);
        } else {
            loadAppointmentsByStatus(currentPage, append);
        }
    }

    public TextProvider getSession() {
        return session;
    }

    public String getConsultationType() {
        return consultationType;
    }

    /**
     * True only when the arguments contain "extraTitle" equal to the localized past-consultation
     * tab title. It calls getArguments without a null check.
     */
    public boolean isPastTab() {
        return getArguments().containsKey("extraTitle")
                && getArguments().getString("extraTitle").equals(getString(R.string.tab_past_consultation));
    }

    public boolean isUpcoming() {
        return consultationType.equals("Upcoming");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the session text before the base onCreate, so the filter is in place before any
        // later loading.
        if (this.session != null) {
            searchFilter = this.session.getText();
        }
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The title is set only when an action bar exists and a "title" argument is present. The
        // consultation type is read in either branch whenever arguments exist.
        if (bundle != null && getBaseActivity().getSupportActionBar() != null &&
                bundle.containsKey("title")) {
            consultationType = bundle.getString("consultation", "");
            getBaseActivity().getSupportActionBar().setTitle(bundle.getString("title"));
        } else if (bundle != null) {
            consultationType = bundle.getString("consultation", "");
        }
        // Only the "Upcoming" type gets the broadcast receiver and the polling loop.
        if (!TextUtils.isEmpty(consultationType)) {
            if (consultationType.equals("Upcoming")) {
                registerReceiver();
                startPolling();
            }
        }
    }


    /**
     * A user who is not a patient opens a patient's profile, and a patient opens a doctor's
     * profile. In both cases only the id is set on the data object passed as an extra.
     */
    public void openPublicProfile(String profileId) {
        Intent intent;

        if (!SessionManager.getInstance().isPatient()) {
            ProfileData patientData = new PatientData();
            patientData.setId(profileId);
            intent = new Intent(getContext(), PatientPublicProfileActivity.class);
            intent.putExtra("extraSearchPatientData", patientData);
        } else {
            SearchDoctorData searchDoctorData = new SearchDoctorData();
            searchDoctorData.setId(profileId);
            intent = new Intent(getContext(), PublicProfileActivity.class);
            intent.putExtra("extraSearchDoctorData", searchDoctorData); }
        startActivity(intent);
    }

}
