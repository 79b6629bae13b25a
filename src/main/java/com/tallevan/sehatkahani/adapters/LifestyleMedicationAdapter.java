/*
 * Lists lifestyle medication items through BaseEntityAdapter with no header row. Each row inflates
 * item_lifestyle_medication and is bound by a SelectableItemViewHolder that receives the
 * ObjectCallback passed to the constructor.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.View;

import com.tallevan.sehatkahani.adapters.base.BaseEntityAdapter;
import com.tallevan.sehatkahani.listeners.ObjectCallback;
import com.tallevan.sehatkahani.viewholders.SelectableItemViewHolder;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;

import java.util.List;

public class LifestyleMedicationAdapter extends BaseEntityAdapter {


    /**
     * Every row's holder gets this same callback instance.
     */
    private ObjectCallback listener;

    public LifestyleMedicationAdapter(List components, ObjectCallback listener) {
        super(components);

        this.listener = listener;
    }

    @Override
    public int getHeaderLayoutId() {
        return 0;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_lifestyle_medication;

    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    /**
     * Called by the base adapter for each new row view, always passing the one stored callback.
     */
    @Override
    public BaseViewHolder createItemViewHolder(View view) {
        return new SelectableItemViewHolder(view, listener);
    }

    @Override
    public BaseViewHolder createHeaderViewHolder(View view) {
        return null;
    }

}
