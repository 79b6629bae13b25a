/*
 * Shows one profile, either a patient's or a doctor's, judged by whether the "extraProfileData"
 * argument is a DoctorData. That test picks the presenter (PatientProfileFragment or
 * DoctorProfileFragment) and which menu items stay visible. For doctors it can poll status through
 * a DoctorStatusPoller created by ensureCallController, which onPause stops and onResume restarts.
 * It can also load and save roaster schedules and toggle the favorite flag, one request at a time.
 * Consultation creation is refused while SessionPreferences reports one pending. Most methods read
 * profile, which onCreate sets from the arguments.
 */
package com.tallevan.sehatkahani.fragments;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.network.ServiceCall;
import app.ui.base.BaseScreen;
import app.view.BaseView;
import com.tallevan.sehatkahani.activities.CareerInformationActivity;
import com.tallevan.sehatkahani.activities.LifestyleMedicationActivity;
import com.tallevan.sehatkahani.activities.PastFamilyHistoryActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.RoasterData;
import com.tallevan.sehatkahani.entities.interfaces.CallResponseListener;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.entities.models.SearchDoctorData;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;
import com.tallevan.sehatkahani.entities.responses.DoctorStatusResponse;
import com.tallevan.sehatkahani.entities.responses.RoasterResponse;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.listeners.DoctorStatusListener;
import com.tallevan.sehatkahani.screens.DoctorProfileFragment;
import com.tallevan.sehatkahani.screens.PatientProfileFragment;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.response.SuccessEmptyResponseSK;
import com.tallevan.sehatkahani.service.utils.DoctorServiceUtil;
import com.tallevan.sehatkahani.session.DoctorStatusPoller;
import com.tallevan.sehatkahani.utils.DrawerNavigator;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import java.util.ArrayList;
import java.util.Calendar;

public class ProfileDetailFragment extends BaseFragment implements DoctorStatusListener {

    /**
     * Null until ensureCallController runs; onPause and onResume only stop or restart it once it
     * exists.
     */
    DoctorStatusPoller callController;
    private ProfileData profile;
    /**
     * Non-null while a favorite request is in flight; toggleFavorite ignores new calls until a
     * response clears it.
     */
    private ServiceCall<BaseResponse> favoriteCall = null;
    /**
     * Read from the "shouldShowFavIcon" argument in onCreate, defaulting to true when the argument
     * is missing.
     */
    private boolean showFavIcon = true;

    /**
     * The poller gets a one-element list holding only this profile's id. This is why
     * onStatusLoaded reads just the first status entry.
     */
    private ArrayList<SearchDoctorData> createDoctorList() {
        SearchDoctorData searchDoctor = new SearchDoctorData();
        searchDoctor.setId(profile.getId());
        ArrayList<SearchDoctorData> doctors = new ArrayList<>();
        doctors.add(searchDoctor);
        return doctors;
    }

    /**
     * True for any profile that is not a DoctorData, including a null profile, since instanceof is
     * false for null.
     */
    private boolean isPatient() {
        return !(profile instanceof DoctorData);
    }

    /**
     * Marks a consultation as pending, so createConsultation2 refuses until the flag is cleared
     * elsewhere. Finishing the activity and sending the "actionConsultationCreated" intent happen
     * only when getBaseActivity is non-null.
     */
    private void onConsultationCreated() {
        showToast(getString(R.string.consultation_created));
        DrawerNavigator.openDrawerPage(getBaseActivity(), R.id.nav_consultations_request);
        SessionPreferences.getInstance().setPendingConsultation(true);
        if (getBaseActivity() != null) {
            getBaseActivity().finish();
            LocalBroadcastManager.getInstance(getBaseActivity()).sendBroadcast(new Intent("actionConsultationCreated"));
        }
    }

    /**
     * Inflates menu_edit_profile, then hides career detail for patients, and past family history
     * and lifestyle medication for doctors.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit_profile, menu);
        if (isPatient()) {
            MenuItem miCareerDetail = menu.findItem(R.id.actionCareerDetail);
            miCareerDetail.setVisible(false);
        } else {
            MenuItem miPastFamilyHistory = menu.findItem(R.id.actionPastFamilyHistory);
            miPastFamilyHistory.setVisible(false);
            MenuItem miLifestyleHistory = menu.findItem(R.id.actionLifestyleMedication);
            miLifestyleHistory.setVisible(false);
        }
    }

    /**
     * Career detail passes the profile under "extraProfileData"; the two history items open their
     * activities without extras; any other id falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionCareerDetail: {
                Intent intent = new Intent(getBaseActivity(), CareerInformationActivity.class);
                intent.putExtra("extraProfileData", profile);
                startActivity(intent);
                return true;
            }

            case R.id.actionPastFamilyHistory: {
                openActivity(PastFamilyHistoryActivity.class);
                return true;
            }

            case R.id.actionLifestyleMedication: {
                openActivity(LifestyleMedicationActivity.class);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (callController != null) {
            callController.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (callController != null) {
            // Restarts polling with the same one-doctor list each time onResume runs, pairing with
            // the stop in onPause.
            callController.start(createService(), null, createDoctorList(), this, null);
        }
        // Checked left to right, so the cast to DoctorProfileFragment only happens for doctor
        // profiles. The roaster schedule loads only when that screen has a search fragment and
        // shows the current user.
        if (!isPatient() && ((DoctorProfileFragment) presenter).getSearchFragment() != null && ((DoctorProfileFragment) presenter).isCurrentUser()) {
            loadRoasterSchedule(profile.getId());
        }
    }

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        if (isPatient()) {
            return new PatientProfileFragment(view);
        } else {
            return new DoctorProfileFragment(view);
        }
    }

    /**
     * Takes index 0 because createDoctorList sends exactly one doctor id.
     */
    @Override
    public void onStatusLoaded(DoctorStatusResponse response, int requestCode) {
        ((DoctorProfileFragment) presenter).updateDoctorStatus(response.getData().getDoctorStatus().get(0));
    }

    @Override
    public void onStatusError(ErrorResponse response, int requestCode) {

    }

    /**
     * Returns early with a toast when a consultation is already pending, so no request is sent.
     * Success goes through onConsultationCreated, which sets the pending flag.
     */
    public void createConsultation2(String remarks) {
        if (SessionPreferences.getInstance().hasPendingConsultation()) {
            showToast(getString(R.string.msg_consultation_pending));
            return;
        }
        ((ServiceFactory) service).getConsultationService().createConsultation(remarks)
                .enqueue(new ServiceCallback<SuccessEmptyResponseSK>(this) {
                    @Override
                    protected void onSuccess(SuccessEmptyResponseSK response, int statusCode) {
                        onConsultationCreated();
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        showError(response.getMessage(), statusCode);
                    }
                });
    }

    /**
     * Collects the ids of the selected roaster entries and converts them into the selectedDates
     * string. That string is posted with "[]" and the device's current time zone id. On success
     * the entry at index is removed from a DoctorProfileFragment screen. Failures show
     * response.toString(), and connection errors show error_internet_connection.
     */
    public void saveRoasterSchedule(ArrayList<RoasterData> selectedListItems, int index) {
        ArrayList<Integer> listRequest = new ArrayList<>();
        for (RoasterData roasterData : selectedListItems) {
            listRequest.add(roasterData.getId());
        }
        String selectedDates = new com.google.gson.Gson().toJson(listRequest);
        // The zone id comes from the default Calendar, so it follows the device's current time
        // zone setting.
        String currentZoneId = Calendar.getInstance().getTimeZone().getID();
        ServiceCall<BaseResponse> response = createService().getScheduleService().postRoasterSchedule("[]", selectedDates, currentZoneId);

        response.setRetryable(false).enqueue(new ServiceCallback<BaseResponse>(this, this) {
            @Override
            protected void onSuccess(BaseResponse response, int statusCode) {
                if (presenter instanceof DoctorProfileFragment) {
                    ((DoctorProfileFragment) presenter).removeRoasterAt(index);
                }
            }

            @Override
            protected void onFailure(ErrorResponse response, int statusCode) {
                showToast(response.toString());
            }

            @Override
            protected void onInternetConnectionError(ServiceCall call) {
                showToast(getString(R.string.error_internet_connection));
            }
        });
    }

    /**
     * Fetches the doctor's roaster by id and passes the list to the screen only when it is a
     * DoctorProfileFragment; otherwise the result is dropped.
     */
    public void loadRoasterSchedule(String doctorId) {
        ServiceCall<RoasterResponse> roasterCall = createService().getScheduleService().getRoasterScheduleById(doctorId);

        roasterCall.setRetryable(true).enqueue(new ServiceCallback<RoasterResponse>(this, null) {
            @Override
            protected void onSuccess(RoasterResponse response, int statusCode) {
                BaseScreen todayDoctorSchedule = presenter;

                if (todayDoctorSchedule instanceof DoctorProfileFragment) {
                    ((DoctorProfileFragment) todayDoctorSchedule).setRoasterData(response.getList());
                }
            }

            @Override
            protected void onFailure(ErrorResponse response, int statusCode) {
                showToast(response.toString());
            }
        });
    }

    public boolean getShowFavIcon() {
        return showFavIcon;
    }

    /**
     * Only one favorite request runs at a time: while favoriteCall is set, further calls return
     * without notifying the listener.
     */
    public void toggleFavorite(String id, boolean favouriteChecked, CallResponseListener listener) {
        if (favoriteCall != null) {
            return;
        }
        // Success clears favoriteCall at once before notifying the caller's listener.
        favoriteCall = DoctorServiceUtil.markDoctorAsFavorite(createService(), this, null, new CallResponseListener() {
            @Override
            public void onCallResponseSuccess() {
                favoriteCall = null;
                listener.onCallResponseSuccess();
            }

            @Override
            public void onCallResponseFail(String errorMessage) {
                // On failure the reset is posted to the main looper, so favoriteCall is cleared
                // later on the main thread. The listener is told right away, before the reset
                // runs.
                new Handler(Looper.getMainLooper()).post(() -> favoriteCall = null);
                listener.onCallResponseFail(errorMessage);
            }
        }, id, favouriteChecked);
    }

    /**
     * Creates the poller only once, registers this fragment as its listener and starts it with the
     * one-doctor list; later calls do nothing.
     */
    public void ensureCallController() {
        if (callController == null) {
            callController = new DoctorStatusPoller();
            callController.setListener(this);
            callController.start(createService(), null, createDoctorList(), this, null);
        }
    }

    /**
     * Without arguments profile stays null, so isPatient returns true and showFavIcon keeps its
     * default true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();

        if (args != null) {
            profile = args.getParcelable("extraProfileData");
            showFavIcon = args.getBoolean("shouldShowFavIcon", true);
            // setHasOptionsMenu gets false instead of true only when the patient profile was opened
            // with "extraIsComingFromChat" set.
            if (args.getBoolean("extraIsComingFromChat") && isPatient()) {
                setHasOptionsMenu(false);
            }
            // The "title" argument is applied only when both the base activity and its
            // getSupportActionBar() result are available.
            if (getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null) {
                getBaseActivity().getSupportActionBar().setTitle(args.getString("title"));
            }
        }
    }
}
