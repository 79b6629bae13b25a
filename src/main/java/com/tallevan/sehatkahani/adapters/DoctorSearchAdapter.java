/*
 * Creates search-result rows for FooterRecyclerAdapter, giving each SearchDoctorViewHolder the
 * listener and the showDetails flag.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.ViewGroup;

import app.expandable.FooterRecyclerAdapter;

import com.tallevan.sehatkahani.entities.models.SearchDoctorData;
import com.tallevan.sehatkahani.listeners.DoctorSearchListener;
import com.tallevan.sehatkahani.viewholders.SearchDoctorViewHolder;

public class DoctorSearchAdapter extends FooterRecyclerAdapter<SearchDoctorViewHolder, SearchDoctorData> {

    /**
     * Fixed at construction; the one-argument constructor leaves it false.
     */
    private boolean showDetails = false;

    private DoctorSearchListener listener;

    public DoctorSearchAdapter(DoctorSearchListener listener) {
        this.listener = listener;
    }

    public DoctorSearchAdapter(DoctorSearchListener listener, boolean showDetails) {
        this.listener = listener;
        this.showDetails = showDetails;
    }

    @Override
    protected SearchDoctorViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Called for item rows only; viewType is ignored, so every item row is the same holder
        // type.
        return new SearchDoctorViewHolder(parent, listener, showDetails);
    }
}
