/*
 * Fetches a paged list of doctors for a search screen, picking one service query from the
 * fragment's arguments and the caller's filters, and keeps their online status fresh through a
 * DoctorStatusPoller. Every public search method funnels into fetchDoctors, which stops the
 * poller, cancels any earlier list request, sends the new one and records it as a Search. A
 * successful result is shown on the DoctorSearchScreen and restarts the poller with that Search
 * and the adapter's items. The poller is also stopped on failure and in onPause and restarted in
 * onResume, and its results come back through the DoctorStatusListener methods.
 */
package com.tallevan.sehatkahani.fragments;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.Search;
import com.tallevan.sehatkahani.entities.interfaces.CallResponseListener;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;
import com.tallevan.sehatkahani.entities.responses.DoctorStatusResponse;
import com.tallevan.sehatkahani.entities.responses.FindDoctorResponse;
import com.tallevan.sehatkahani.entities.responses.LookupResponse;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.listeners.DoctorStatusListener;
import com.tallevan.sehatkahani.screens.DoctorSearchScreen;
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
import app.util.StringUtils;
import app.view.BaseView;

public class DoctorSearchFragment extends BaseFragment implements DoctorStatusListener {

    /**
     * True when the arguments asked for a filtered search; onCreate clears it when the favourites
     * flag is set, so filtered and favourites modes are never both on.
     */
    public boolean searchEnabled;
    /**
     * Static; each instance sets it from its own arguments before it builds a request.
     */
    public static boolean covidDocsOnly;
    /**
     * This instance's own "COVID_DOCS" argument, copied back into the static field at the start of
     * each fetch so a value written by another instance is not used.
     */
    private boolean covidDocsArg;
    public boolean favoritesOnly;
    /**
     * Filters read from the arguments in filtered-search mode and passed unchanged to
     * getDoctorsByFilter; they are distinct from fetchDoctors' Long parameters of the same names,
     * which feed the id-based queries.
     */
    public String specialtyFilter = null;
    public String symptomFilter = null;
    public String expertiseFilter = null;
    public boolean instantOnly = false;
    public boolean appointmentOnly = false;

    private Search search;
    /**
     * Created lazily by startDoctorList after the first successful fetch; until then the lifecycle
     * methods skip it.
     */
    DoctorStatusPoller doctorListController;
    /**
     * The latest list request, kept so the next fetch can cancel it before replacing it.
     */
    private ServiceCall<FindDoctorResponse> doctorsCall;
    /**
     * Non-null while a favourite request is in flight; markFavorite ignores new requests until it
     * is cleared.
     */
    private ServiceCall<BaseResponse> favoriteCall = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getBaseActivity() != null){
            if (getBaseActivity().getSupportActionBar() != null) {
                getBaseActivity().getSupportActionBar().setTitle(null);
            }
        }
        // A missing arguments bundle behaves like an empty one, so every flag keeps its false
        // default.
        Bundle bundle = getArguments()==null?new Bundle():getArguments();
        searchEnabled = bundle.getBoolean("ENABLE SEARCH",false);
        covidDocsArg = bundle.getBoolean("COVID_DOCS",false);
        covidDocsOnly = covidDocsArg;
        if (searchEnabled){
            // These reads call getArguments() again rather than using the local bundle; they are only reached
            // when "ENABLE SEARCH" was true, which cannot happen with an empty bundle.
            specialtyFilter =  getArguments().getString("SPECIALTY", null);
            symptomFilter =  getArguments().getString("SYMPTOM", null);
            expertiseFilter =  getArguments().getString("EXPERTISE", null);
            instantOnly =  getArguments().getBoolean("INSTANT", false);
            appointmentOnly =  getArguments().getBoolean("APPOINTMENT", false);
            favoritesOnly =  getArguments().getBoolean("FAVORITE", false);
            // Favourites mode turns filtered search off; fetchDoctors then relies on the
            // favoritesOnly field instead.
            searchEnabled = !favoritesOnly;
        }
    }
    
    private void fetchDoctors(
            String nameFilter,
            Long specialtyFilter,
            Long symptomFilter,
            boolean favoritesOnly,
            int page,
            boolean large){

        // The poller is stopped first so it is not polling the previous result set while the new
        // page loads.
        stopDoctorList();
        covidDocsOnly = covidDocsArg;

        if (doctorsCall != null)
            doctorsCall.cancel();
        // Page size sent with every query: 20, or 100 when large is true.
        int limit = 20;
        if (large)
            limit = 100;

        // Taken only for a blank name, a caller not asking for favourites, and a fragment opened
        // in filtered or favourites mode; inside, filtered search wins, then the covid-only list,
        // then favourites. For example, a fragment opened with FAVORITE true has searchEnabled
        // false, so a loadAllDoctors call still gets the favourite list, unless COVID_DOCS was
        // also set, in which case it gets all covid doctors.
        if (StringUtils.isBlank(nameFilter) && !favoritesOnly && (this.favoritesOnly||searchEnabled)){
            if (searchEnabled){
                doctorsCall = createService().getDoctorService().getDoctorsByFilter(this.specialtyFilter, this.symptomFilter, expertiseFilter, instantOnly, appointmentOnly, page, limit, large, covidDocsOnly);
            }else // covid docs only search
                if (covidDocsOnly){
                    doctorsCall = createService().getDoctorService().getAllDoctors(page, limit, large, covidDocsOnly);
                }
                else
                    if (this.favoritesOnly){
                        doctorsCall = createService().getDoctorService().getFavouriteDoctors(true,page, limit, large, covidDocsOnly);
                    }

        }else if (nameFilter != null){
            doctorsCall = createService().getDoctorService().getDoctorsByName(nameFilter, page, limit, large, covidDocsOnly);
        }else if (specialtyFilter != null){
            doctorsCall = createService().getDoctorService().getDoctorsBySpecialityId(specialtyFilter, page, limit, large, covidDocsOnly);
        }else if (symptomFilter != null){
            doctorsCall = createService().getDoctorService().getDoctorsBySymptomId(symptomFilter, page, limit, large, covidDocsOnly);
        }else if (favoritesOnly){
            doctorsCall = createService().getDoctorService().getFavouriteDoctors(true,page, limit, large, covidDocsOnly);
        }else {
            doctorsCall = createService().getDoctorService().getAllDoctors(page, limit, large, covidDocsOnly);
        }

        // Saved so the poller, started after success and again in onResume, asks for status on the
        // same search.
        search = new Search(nameFilter, specialtyFilter, symptomFilter, favoritesOnly, page, large);

        // When the presenter is the shared base screen, its focusOnShow flag is cleared and its
        // root view receives a click before the request goes out.
        if (presenter instanceof com.tallevan.sehatkahani.screens.BaseFragment){
            ((com.tallevan.sehatkahani.screens.BaseFragment)presenter).focusOnShow = false;
            presenter.getRootView2().callOnClick();
        }

        doctorsCall.setRetryable(true)
                .enqueue(new ServiceCallback<FindDoctorResponse>(DoctorSearchFragment.this, DoctorSearchFragment.this) {
                    @Override
                    protected void onSuccess(FindDoctorResponse response, int responseCode) {
                        // The poller restarts only when the results can be shown on a
                        // DoctorSearchScreen.
                        if (getListView() != null){
                            getListView().showDoctors(response.getDoctors());
                            startDoctorList();
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int responseCode) {
                        // The poller then stays stopped until a later fetch succeeds or the
                        // fragment resumes.
                        showError(response.getMessage(), responseCode);
                        stopDoctorList();
                    }

                });
    }

    /**
     * Returns the presenter as a DoctorSearchScreen, or null for any other screen type, so
     * callbacks can skip the UI work.
     */
    private DoctorSearchScreen getListView() {
        if (presenter instanceof DoctorSearchScreen)
            return (DoctorSearchScreen)presenter;
        else return null;
    }

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new DoctorSearchScreen(view);
    }

    /**
     * Each search entry point fills one filter and leaves the rest null; page and large pass
     * straight through to fetchDoctors.
     */
    public void searchByName(String searchInput, int page, boolean large){
        fetchDoctors(
                searchInput,
                null, null,
                false,
                page, large);
    }
    public void searchBySpeciality(long specialityId, int page, boolean large){
        fetchDoctors(
                null,
                specialityId, null,
                false,
                page, large);
    }
    public void searchBySymptom(long symptomId, int page, boolean large){
        fetchDoctors(
                null,
                null,
                symptomId,
                false,
                page, large);
    }

    public void loadAllDoctors(int page, boolean large){
        fetchDoctors(null, null, null, false, page, large);
    }

    public void loadFavouriteDoctors(int page, boolean large){
        fetchDoctors(null, null, null, true, page, large);
    }

    /**
     * A null type is ignored. On a 200 reply the lookups go to the screen tagged with their type;
     * any other success code only shows the response message.
     */
    public void loadLookups(String lookupType){
        if (lookupType==null)return;
        createService().getLookupService().getLooks(lookupType)
                .setRetryable(true)
                .enqueue(new ServiceCallback<LookupResponse>(this, this) {
                    @Override
                    protected void onSuccess(LookupResponse response, int responseCode) {
                        if (responseCode == 200){
                            if (getView()!=null){
                                getListView().setLookupData(response.getLookups(), lookupType);
                            }
                        }else showToast(response.getMessage());
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int responseCode) {
                        showError(response.getMessage(), responseCode);
                    }
                });
    }

    /**
     * Returns this instance's argument rather than the static field, which another instance may
     * have overwritten.
     */
    public boolean isCovidDocs(){
        return covidDocsArg;
    }

    /**
     * Only one favourite request runs at a time: a call made while favoriteCall is set returns
     * without notifying responseListener. On success the field is cleared before the listener
     * runs; on failure the clearing is posted to the main looper, so it happens after the listener
     * has been told.
     */
    public void markFavorite(String doctorUuId, boolean favorite, CallResponseListener responseListener) {
        if (favoriteCall!=null)return;
        this.favoriteCall = DoctorServiceUtil.markDoctorAsFavorite(createService(), this, null, new CallResponseListener() {
            @Override
            public void onCallResponseFail(String message) {
                new Handler(Looper.getMainLooper()).post(() -> favoriteCall = null);
                responseListener.onCallResponseFail(message);
            }

            @Override
            public void onCallResponseSuccess() {
                favoriteCall = null;
                responseListener.onCallResponseSuccess();
            }
        }, doctorUuId, favorite);
    }

    /**
     * The poller is stopped while paused and resumed in onResume with the last search, so no
     * status requests run in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (doctorListController!=null)
            doctorListController.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (doctorListController!=null) {
            // Restarts with the last Search and the current adapter items; unlike startDoctorList
            // it passes this fragment as the last argument instead of null.
            doctorListController.start(createService(), search, ((DoctorSearchScreen)presenter).getAdapter().items, this, this);
        }
    }

    @Override
    public void onStatusLoaded(DoctorStatusResponse response, int size) {
        ((DoctorSearchScreen)presenter).updateOnlineStatus(response);
    }

    @Override
    public void onStatusError(ErrorResponse response, int responseCode) {
        showError(response.getMessage(), responseCode);
    }

    public void createConsultation3(String patientUuId){
        // Refuses with a toast while the session records a pending consultation; that flag is set
        // only after a successful create, in navigateToConsultations.
        if (SessionPreferences.getInstance().hasPendingConsultation()) {
            showToast(getString(R.string.msg_consultation_pending));
            return;
        }

        ServiceCall<SuccessEmptyResponseSK> call3 = ((ServiceFactory) service)
                .getConsultationService()
                .createConsultation(patientUuId);

        call3.enqueue(new ServiceCallback<SuccessEmptyResponseSK>(DoctorSearchFragment.this) {
            @Override
            protected void onSuccess(SuccessEmptyResponseSK response, int responseCode) {
                navigateToConsultations();
            }

            @Override
            protected void onFailure(ErrorResponse response, int responseCode) {
                showError(response.getMessage(), responseCode);
            }
        });
    }

    /**
     * After a successful create: opens the consultation requests drawer page, marks a pending
     * consultation in the session so createConsultation3 blocks repeats, and sends a local
     * "actionConsultationCreated" broadcast when the activity is still attached.
     */
    private void navigateToConsultations() {
        showToast(getString(R.string.consultation_created));
        DrawerNavigator.openDrawerPage(getBaseActivity(), R.id.nav_consultations_request);
        SessionPreferences.getInstance().setPendingConsultation(true);

        if (getBaseActivity() != null)
            LocalBroadcastManager.getInstance(getBaseActivity()).sendBroadcast(new Intent("actionConsultationCreated"));
    }

    /**
     * Creates the poller on first use with this fragment as its listener, then starts it with the
     * last Search and the adapter's items; the presenter must be a DoctorSearchScreen because of
     * the cast.
     */
    public void startDoctorList(){
        if (doctorListController ==null){
            doctorListController = new DoctorStatusPoller();
            doctorListController.setListener(this);
        }
        doctorListController.start(createService(), search, ((DoctorSearchScreen)presenter).getAdapter().items, this, null);
    }

    public void stopDoctorList(){
        if (doctorListController!=null)
            doctorListController.stop();
    }
}
