/*
 * Lists prescribed medications through BaseEntityAdapter with no header row. Each row inflates
 * item_view_prescription and is bound by a MedicationViewHolder that receives the
 * ObjectEventListener from the constructor.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.View;

import com.tallevan.sehatkahani.adapters.base.BaseEntityAdapter;
import com.tallevan.sehatkahani.listeners.ObjectEventListener;
import com.tallevan.sehatkahani.viewholders.MedicationViewHolder;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;

import java.util.List;

public class PrescriptionAdapter extends BaseEntityAdapter {

    /**
     * One listener shared by every row holder.
     */
    private ObjectEventListener listener;

    public PrescriptionAdapter(List dataSource, ObjectEventListener listener) {


        super(dataSource);
        this.listener = listener;
    }

    @Override
    public BaseViewHolder createHeaderViewHolder(View view) {
        return null;
    }

    /**
     * Called by the base adapter for each new row view, always with the same listener.
     */
    @Override
    public BaseViewHolder createItemViewHolder(View view) {
        return new MedicationViewHolder(view, listener);
    }

    @Override
    public int getHeaderLayoutId() {
        return 0;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_view_prescription;
    }


    @Override
    public boolean hasHeader() {
        return false;
    }
}
