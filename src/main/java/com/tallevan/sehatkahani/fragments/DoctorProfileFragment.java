/*
 * Shows a user profile and, for doctors, their live status, roster and favourite toggle, with a
 * screens.DoctorProfileFragment as the presenter. onCreate reads the profile and display options
 * from the arguments. ensurePresenter creates and starts a DoctorStatusPoller, which is stopped in
 * onPause and restarted in onResume, and its results go to the presenter. Roster loads and posts,
 * consultation creation and favourite changes are each sent through the service layer, and their
 * results go back to the presenter or appear as toasts.
 */
package com.tallevan.sehatkahani.fragments;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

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
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.response.SuccessEmptyResponseSK;
import com.tallevan.sehatkahani.service.utils.DoctorServiceUtil;
import com.tallevan.sehatkahani.session.DoctorStatusPoller;
import com.tallevan.sehatkahani.utils.DrawerNavigator;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import app.network.ServiceCall;
import app.ui.base.BaseScreen;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DoctorProfileFragment extends BaseFragment implements DoctorStatusListener {

    private ProfileData profile;
    /**
     * Non-null while a favourite request is in flight; toggleFavorite ignores new requests until
     * it is cleared.
     */
    private ServiceCall<BaseResponse> favoriteCall = null;
    private boolean showFavIcon = true;
    /**
     * Null until ensurePresenter runs, so onPause and onResume skip polling before that.
     */
    DoctorStatusPoller statusPoller ;

    /**
     * The poller only needs the id, so a one-entry list holding just the profile's id is built for
     * it.
     */
    private ArrayList<SearchDoctorData> buildDoctorList() {
        SearchDoctorData doctorData = new SearchDoctorData();
        doctorData.setId(profile.getId());
        ArrayList<SearchDoctorData> list = new ArrayList<>();
        list.add(doctorData);
        return list;
    }

    /**
     * Doctor-only features such as the roster are skipped for any profile that is not a
     * DoctorData, including a null profile.
     */
    private boolean isNotDoctor() {
        return !(profile instanceof DoctorData);
    }

    /**
     * The pending flag set here makes createConsultation4 refuse further requests. The broadcast
     * is sent only while an activity is still reachable.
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

    @Override
    public void onPause() {
        super.onPause();
        if(statusPoller!=null) {
            // Stopping in onPause keeps the poller from running while the screen is not visible.
            statusPoller.stop();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if(statusPoller!=null) {
            // Restarts polling with a freshly built list each time the screen returns.
            statusPoller.start(createService(), null, buildDoctorList(), this, null);
        }
        // The roster is reloaded only for a doctor profile, when the presenter has a search
        // fragment and reports the current user.
        if (!isNotDoctor()) {
            if (((com.tallevan.sehatkahani.screens.DoctorProfileFragment) presenter).getSearchFragment() != null)
                if (((com.tallevan.sehatkahani.screens.DoctorProfileFragment) presenter).isCurrentUser())
                    loadRoster(profile.getId());
        }

    }


    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new com.tallevan.sehatkahani.screens.DoctorProfileFragment(view);
    }

    @Override
    public void onStatusLoaded(DoctorStatusResponse response, int statusCode) {
        ((com.tallevan.sehatkahani.screens.DoctorProfileFragment) presenter).updateDoctorStatus(
                response.getData().getDoctorStatus().get(0));
    }

    @Override
    public void onStatusError(ErrorResponse error, int statusCode) {
    }

    /**
     * Returns early with a toast while a consultation is already pending, so at most one request
     * is sent from here at a time.
     */
    public void createConsultation4(String doctorId) {
        if (SessionPreferences.getInstance().hasPendingConsultation()) {
            showToast(getString(R.string.msg_consultation_pending));
            return;
        }
        ServiceCall<SuccessEmptyResponseSK> call = ((ServiceFactory) service).getConsultationService().createConsultation(doctorId);

        ServiceCallback<SuccessEmptyResponseSK> callback = new ServiceCallback<SuccessEmptyResponseSK>(this) {
            @Override
            protected void onSuccess(SuccessEmptyResponseSK response, int statusCode) {
                onConsultationCreated();
            }

            @Override
            protected void onFailure(ErrorResponse response, int statusCode) {

                showError(response.getMessage(), statusCode);
            }

        };

        call.enqueue(callback);
    }

    /**
     * Sends the ids of the given roster entries as a JSON array, e.g. entries 3 and 7 become
     * "[3,7]". It also sends "[]" as the first argument and the device's time-zone id, and the
     * call is not retryable.
     */
    public void postRoster(ArrayList<RoasterData> list, int position) {
        ArrayList<Integer> itemlist = new ArrayList<>();
        for (RoasterData s : list) {
            itemlist.add(s.getId());
        }
        com.google.gson.Gson gson = new com.google.gson.Gson();
        TimeZone tz = Calendar.getInstance().getTimeZone();
        ServiceCall<BaseResponse> transport = createService().getScheduleService().postRoasterSchedule("[]", gson.toJson(itemlist), tz.getID()).setRetryable(false);
        ServiceCallback<BaseResponse> callback = new ServiceCallback<BaseResponse>(this, this) {
            @Override
            protected void onSuccess(BaseResponse response, int statusCode) {
                // On success the row at position is removed from the presenter, so position must
                // still match the list the presenter shows.
                if (presenter instanceof com.tallevan.sehatkahani.screens.DoctorProfileFragment) {
                    ((com.tallevan.sehatkahani.screens.DoctorProfileFragment) presenter).removeRoasterAt(position);
                }
            }

            @Override
            protected void onFailure(ErrorResponse outcome, int serverStatus) {
                showToast(outcome.toString());
            }

            @Override
            protected void onInternetConnectionError(ServiceCall transportCall) {
                showToast(getString(R.string.error_internet_connection));
            }
        };

        transport.enqueue(callback);
    }

    public void loadRoster(String doctorId) {
        // Marked retryable, unlike postRoster, which only posts.
        ServiceCall<RoasterResponse> transportCall = createService().getScheduleService().getRoasterScheduleById(doctorId).setRetryable(true);
        ServiceCallback<RoasterResponse> callback = new ServiceCallback<RoasterResponse>(this, null) {
            @Override
            protected void onSuccess(RoasterResponse response, int statusCode) {
                if (presenter instanceof com.tallevan.sehatkahani.screens.DoctorProfileFragment) {
                    ((com.tallevan.sehatkahani.screens.DoctorProfileFragment) presenter).setRoasterData(response.getList());
                }
            }

            @Override
            protected void onFailure(ErrorResponse outcome, int serverStatus) {
                showToast(outcome.toString());
            }
        };

        transportCall.enqueue(callback);
    }

    public boolean shouldShowFavIcon() {
        return showFavIcon;
    }

    public void toggleFavorite(String doctorId, boolean makeFav, CallResponseListener listener) {

        // Drops a second tap while the first favourite request is still pending.
        if (favoriteCall != null) {
            return;
        }
        favoriteCall = DoctorServiceUtil.markDoctorAsFavorite(createService(), this,
                null, new CallResponseListener() {
                    @Override
                    public void onCallResponseSuccess() {
                        favoriteCall = null;
                        listener.onCallResponseSuccess();
                    }

                    @Override
                    public void onCallResponseFail(String message) {

                        // Clear the pending call later on the main thread
                        new Handler(Looper.getMainLooper()).post(() -> {
                            favoriteCall = null;
                        });

                        listener.onCallResponseFail(message);
                    }
                }, doctorId, makeFav);
    }
    /**
     * Idempotent: the poller is created and started only once, and later calls do nothing.
     */
    public void ensurePresenter(){
        if(statusPoller==null){
            statusPoller = new DoctorStatusPoller();
            statusPoller.setListener(this);
            statusPoller.start(createService(), null, buildDoctorList(), this, null);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();

        if (args != null) {
            profile = args.getParcelable("extraProfileData");
            // The favourite icon is shown by default unless the arguments turn it off.
            showFavIcon = args.getBoolean("shouldShowFavIcon", true);

            // Opened from chat with a non-doctor profile, the options menu set just above is
            // turned off again.
            if (args.getBoolean("extraIsComingFromChat") && isNotDoctor()) {
                setHasOptionsMenu(false);
            }
            if (getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null) {
                getBaseActivity().getSupportActionBar().setTitle(args.getString("title"));
            }
        }

    }
}
