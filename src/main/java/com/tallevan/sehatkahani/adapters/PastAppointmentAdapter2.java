/*
 * Lists past appointments as RecyclerView rows built from item_past_appointment, with no header
 * row, and gives each PastAppointmentViewHolder the click listener supplied at construction so row
 * taps reach the caller.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.View;

import com.tallevan.sehatkahani.adapters.base.BaseEntityAdapter;
import com.tallevan.sehatkahani.listeners.PastAppointmentClickListener;
import com.tallevan.sehatkahani.viewholders.PastAppointmentViewHolder;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;

import java.util.List;

public class PastAppointmentAdapter2 extends BaseEntityAdapter {

    /**
     * One listener is shared by every row holder this adapter creates, and it is passed on exactly
     * as given.
     */
    private PastAppointmentClickListener listener;

    public PastAppointmentAdapter2(List pastAppointments, PastAppointmentClickListener listener) {
        super(pastAppointments);
        this.listener = listener;
    }

    @Override
    public BaseViewHolder createItemViewHolder(View view) {
        return new PastAppointmentViewHolder(view, listener);
    }

    @Override
    public BaseViewHolder createHeaderViewHolder(View view) {
        return null;
    }

    @Override
    public int getHeaderLayoutId() {
        return 0;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_past_appointment;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }
}
