/*
 * Fetches upcoming appointments and lookup data for a HomeDashboardFragment presenter.
 * fetchUpcomingAppointments asks for status "Upcoming"; a non-empty result goes to
 * showNextAppointment, while an empty result or a failure cancels the presenter's timer.
 * loadLookups requests a named lookup as retryable and passes the result, with its name and clean
 * flag, to setLookupData. onCreate sets the action bar title to the home string.
 */
package com.tallevan.sehatkahani.fragments;

import android.os.Bundle;

import com.tallevan.sehatkahani.entities.responses.LookupResponse;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.HomeDashboardFragment;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.response.AppointmentListResponse;
import com.tenpearls.android.entities.ErrorResponse;
import app.ui.base.BaseScreen;
import app.view.BaseView;

public class UpcomingAppointmentsFragment extends BaseFragment {

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new HomeDashboardFragment(view);
    }

    public void fetchUpcomingAppointments() {
        createService().getPastAppointmentService().fetchAppointmentByStatus("Upcoming", null)
                .enqueue(new ServiceCallback<AppointmentListResponse>(this) {
                    @Override
                    protected void onSuccess(AppointmentListResponse response, int statusCode) {
                        // The whole list is passed on, not only its first entry, whenever it holds
                        // at least one appointment.
                        if (response.getAppointments().size() > 0)
                            ((HomeDashboardFragment) presenter).showNextAppointment(response.getAppointments());
                        else {
                            ((HomeDashboardFragment) presenter).cancelTimer();
                        }
                    }

                    // A failure is treated like an empty result: the timer is cancelled and no
                    // error is shown.
                    @Override
                    protected void onFailure(ErrorResponse error, int statusCode) {
                        ((HomeDashboardFragment) presenter).cancelTimer();
                    }
                });
    }

    /**
     * lookupName and shouldCleanData are final so the callback can pass them on unchanged to
     * setLookupData.
     */
    public void loadLookups(final String lookupName, final boolean shouldCleanData) {
        if (lookupName == null) return;
        // setRetryable(true) is applied to the call before it is enqueued.
        createService().getLookupService().getLooks(lookupName)
                .setRetryable(true)
                .enqueue(new ServiceCallback<LookupResponse>(this, this) {
                    @Override
                    protected void onSuccess(LookupResponse response, int statusCode) {
                        // A success callback with any other status code shows the response's own
                        // message as a toast instead of updating the presenter.
                        if (statusCode == 200) {
                            // Results are dropped when getView() returns null, so a late callback never
                            // reaches the presenter.
                            if (UpcomingAppointmentsFragment.this.getView() == null) return;
                            ((HomeDashboardFragment) presenter).setLookupData(response.getLookups(), lookupName, shouldCleanData);
                        } else
                            showToast(response.getMessage());
                    }

                    @Override
                    protected void onFailure(ErrorResponse error, int statusCode) {
                        // Unlike fetchUpcomingAppointments, a lookup failure is shown to the user.
                        showError(error.getMessage(), statusCode);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is only set when the activity and the object from getSupportActionBar() both
        // exist, which avoids a null dereference.
        if (getBaseActivity() == null || getBaseActivity().getSupportActionBar() == null)
            return;

        getBaseActivity().getSupportActionBar().setTitle(com.sehatkahani.corp.app.R.string.nav_home);
    }
}
