/*
 * Footer-capable adapter for SpecialEditData rows. Each row gets a SpecialEditViewHolder built on
 * the parent and given the SpecialEditListener passed in.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.ViewGroup;

import com.tallevan.sehatkahani.callbacks.SpecialEditListener;
import com.tallevan.sehatkahani.entities.SpecialEditData;
import com.tallevan.sehatkahani.viewholders.SpecialEditViewHolder;
import app.ui.holder.BindableViewHolder;
import app.expandable.FooterRecyclerAdapter;

public class SpecialEditAdapter extends FooterRecyclerAdapter<BindableViewHolder<SpecialEditData>, SpecialEditData> {
    /**
     * Typed as the listener despite its name; every holder receives this same instance.
     */
    private final SpecialEditListener dataSource;

    public SpecialEditAdapter(SpecialEditListener dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected BindableViewHolder<SpecialEditData> createItemViewHolder(ViewGroup parent, int viewType) {
        return new SpecialEditViewHolder(parent, dataSource);
    }
}
