/*
 * Fetches lookup lists (blood groups, countries, genders, marital statuses, states) from the
 * lookup service and hands each list to the PatientProfileFormFragment presenter that
 * createPresenter builds. Each public load method first checks for that presenter. It then serves
 * a list already held in its field, or else calls loadLookups or loadLookupsWithParent, which
 * enqueue the request. The LookupCallback runs only on a status-200 response; it stores the list
 * in the field so later calls skip the network, then looks the presenter up again, because the
 * response arrives later.
 */
package com.tallevan.sehatkahani.fragments;

import app.network.ServiceCall;
import app.ui.base.BaseScreen;
import app.view.BaseView;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.entities.responses.LookupResponse;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.PatientProfileFormFragment;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tenpearls.android.entities.ErrorResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileFragment extends BaseFragment {

    /**
     * Each cached list is null until a status-200 response fills it. A failed or non-200 request
     * leaves it null, so the next load call tries the network again.
     */
    private ArrayList<LookupData> bloodGroups;
    private ArrayList<LookupData> countries;
    private ArrayList<LookupData> genders;
    private ArrayList<LookupData> maritalStatuses;
    /**
     * Cache for loadStates, filled the same way as the private lists: null until a successful
     * response sets it.
     */
    public ArrayList<LookupData> states;
    private String statesCountryId;


    /**
     * Top-level lookups pass a null parent id, which sends loadLookupsWithParent to the
     * single-argument getLooks overload.
     */
    private void loadLookups(String lookupFor, LookupCallback callback) {
        loadLookupsWithParent(lookupFor, null, callback);
    }

    private void loadLookupsWithParent(String lookupFor, String parentId, LookupCallback callback) {
        ServiceCall<LookupResponse> loader;
        // A null parentId picks the overload without a parent, and any non-null id is sent along
        // with the lookup type.
        if (parentId == null) {
            loader = createService().getLookupService().getLooks(lookupFor);
        } else {
            loader = createService().getLookupService().getLooks(lookupFor, parentId);
        }
        loader.enqueue(new ServiceCallback<LookupResponse>(this, this) {
            @Override
            protected void onSuccess(LookupResponse response, int statusCode) {
                // Only status 200 reaches the callback. Any other status shows the server message
                // as a toast, and the cache field stays untouched. Transport failures go to
                // showError with the request code.
                if (response.getStatus() == 200) {
                    callback.onLookupsLoaded(response.getLookups());
                } else {
                    showToast(response.getMessage());
                }
            }

            @Override
            protected void onFailure(ErrorResponse response, int statusCode) {
                showError(response.getMessage(), statusCode);
            }
        });
    }

    /**
     * Returns screen cast to PatientProfileFormFragment, or null when screen is another type or
     * null, because instanceof is false for null. Callers call this again inside callbacks instead
     * of keeping the result.
     */
    private PatientProfileFormFragment getLookupPresenter() {
        if (presenter instanceof PatientProfileFormFragment) {
            return (PatientProfileFormFragment) presenter;
        }

        return null;
    }

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new PatientProfileFormFragment(view);
    }

    /**
     * Example: on the first call bloodGroups is null, so "bloodGroup" is requested; a 200 response
     * stores the list and notifies the presenter. A second call then delivers the stored list at
     * once, with no request.
     */
    public void loadBloodGroups() {
        // With no presenter able to take the result, nothing is fetched or cached.
        if (getLookupPresenter() == null) {
            return;
        }

        if (bloodGroups != null) {
            getLookupPresenter().onBloodGroupsLoaded(bloodGroups);
        } else {
            loadLookups("bloodGroup", bloodGroups -> {
                this.bloodGroups = bloodGroups;

                // The presenter is checked again because it may have changed or gone while the
                // request was in flight.
                if (getLookupPresenter() != null) {
                    getLookupPresenter().onBloodGroupsLoaded(this.bloodGroups);
                }
            });
        }
    }

    public void loadCountries() {
        if (getLookupPresenter() == null) {
            return;
        }

        if (countries != null) {
            getLookupPresenter().onCountriesLoaded(countries);
        } else {
            loadLookups("country", countries -> {
                this.countries = countries;

                if (getLookupPresenter() != null) {
                    getLookupPresenter().onCountriesLoaded(this.countries);
                }
            });
        }
    }

    public void loadGenders() {
        if (getLookupPresenter() == null) {
            return;
        }

        if (genders != null) {
            getLookupPresenter().onGendersLoaded(genders);
        } else {
            loadLookups("gender", genders -> {
                this.genders = genders;

                if (getLookupPresenter() != null) {
                    getLookupPresenter().onGendersLoaded(this.genders);
                }
            });
        }
    }

    public void loadMaritalStatuses() {
        if (getLookupPresenter() == null) {
            return;
        }

        if (maritalStatuses != null) {
            getLookupPresenter().onMaritalStatusesLoaded(maritalStatuses);
        } else {
            loadLookups("maritalStatus", maritalStatuses -> {
                this.maritalStatuses = maritalStatuses;

                if (getLookupPresenter() != null) {
                    getLookupPresenter().onMaritalStatusesLoaded(this.maritalStatuses);
                }
            });
        }
    }

    /**
     * countryId is sent as the parent id of the "state" lookup, and only when states does not
     * already hold the list for that country.
     */
    public void loadStates(String countryId) {
        if (getLookupPresenter() == null) {
            return;
        }

        if (states != null && (countryId == null ? statesCountryId == null : countryId.equals(statesCountryId))) {
            getLookupPresenter().onStatesLoaded(states);
        } else {
            loadLookupsWithParent("state", countryId, states -> {
                this.states = states;
                this.statesCountryId = countryId;

                if (getLookupPresenter() != null) {
                    getLookupPresenter().onStatesLoaded(this.states);
                }
            });
        }
    }

    public void applyFilters(HashMap<String, String> param) {

    }

    /**
     * Receives the lookup list from a status-200 response; each load method's lambda stores it in
     * the matching field.
     */
    private interface LookupCallback {
        void onLookupsLoaded(ArrayList<LookupData> lookups);
    }

}
