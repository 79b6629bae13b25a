/*
 * Footer-capable recycler adapter for ChildMedication items. createItemViewHolder ignores the view
 * type and builds a ChildMedicationViewHolder2 on the parent, giving it the listener supplied at
 * construction.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.ViewGroup;

import com.tallevan.sehatkahani.entities.ChildMedication;
import com.tallevan.sehatkahani.listeners.ChildMedicationListener;
import com.tallevan.sehatkahani.viewholders.ChildMedicationViewHolder2;
import app.expandable.FooterRecyclerAdapter;
import app.ui.holder.BindableViewHolder;

public class ChildMedicationAdapter extends FooterRecyclerAdapter<BindableViewHolder<ChildMedication>, ChildMedication> {

    /**
     * Every holder this adapter creates gets this same instance, so all rows report to one
     * listener.
     */
    private final ChildMedicationListener listener;

    public ChildMedicationAdapter(ChildMedicationListener listener) {
        this.listener = listener;
    }

    @Override
    protected BindableViewHolder<ChildMedication> createItemViewHolder(ViewGroup parent, int viewType) {
        return new ChildMedicationViewHolder2(parent, listener);
    }
}
