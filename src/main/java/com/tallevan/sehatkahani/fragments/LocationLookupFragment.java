/*
 * Caches country and state lookup lists after their first fetch and hands them to a
 * LocationLookupPresenter. Both loaders return early when the presenter is not that type. Once a
 * list is cached, later calls show it without fetching again.
 */
package com.tallevan.sehatkahani.fragments;

import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.fragments.base.LookupFragment;
import com.tallevan.sehatkahani.screens.LocationLookupPresenter;

import app.ui.base.BaseScreen;
import app.view.BaseView;

import java.util.ArrayList;

public class LocationLookupFragment extends LookupFragment {
    public ArrayList<LookupData> states;

    private ArrayList<LookupData> countries;

    /**
     * Returns null when the presenter is of another type, which the callers treat as "do nothing".
     */
    private LocationLookupPresenter getPresenter() {
        return presenter instanceof LocationLookupPresenter ?
                (LocationLookupPresenter) presenter : null;
    }

    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        return new LocationLookupPresenter(baseView);
    }

    public void loadCountries() {
        if (getPresenter() == null) {
            return;
        }

        if (countries != null) {
            getPresenter().showCountries(countries);
        } else {
            // The callback runs after the fetch completes, so it checks the presenter again before
            // showing the list.
            fetchLookup("country", (modelList, cacheKey) -> {
                this.countries = modelList;
                if (getPresenter() != null) {
                    getPresenter().showCountries(this.countries);
                }
            });
        }
    }

    public void loadStates(String countryId) {
        if (getPresenter() == null) {
            return;
        }

        // states holds the chosen country's list; the presenter resets it when another country is
        // picked, so the next call fetches that country's states.
        if (states != null) {
            getPresenter().showStates(states);
        } else {
            fetchLookupFiltered("state", countryId, (modelList, cacheKey) -> {
                this.states = modelList;
                if (getPresenter() != null) {
                    getPresenter().showStates(this.states);
                }
            });
        }
    }

}
