/*
 * Binds a past appointment row whose only behaviour is a click on the whole row layout, which
 * passes the bound appointment to the listener's onAppointmentCancelled callback.
 */
package com.tallevan.sehatkahani.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.callbacks.TextProvider;
import com.tallevan.sehatkahani.entities.PastAppointment;
import com.tallevan.sehatkahani.listeners.PastAppointmentListener;
import com.sehatkahani.corp.app.R;

import app.ui.holder.BindableViewHolder;

public class PastAppointmentRowViewHolder extends BindableViewHolder<PastAppointment> {
    private PastAppointmentListener listener;
    private PastAppointment appointment;
    private View rowLayout;

    public PastAppointmentRowViewHolder(Context c, ViewGroup p, int layoutId, PastAppointmentListener listener, TextProvider textProvider) {
        super(p, layoutId);
        this.listener = listener;
    }

    @Override
    protected void setupViews(View v) {
        rowLayout = v.findViewById(R.id.relLayout);
    }

    @Override
    public void bind(PastAppointment data) {
        appointment = data;

        // The listener is called without a null check, so this holder needs a non-null listener
        // from its constructor.
        rowLayout.setOnClickListener(v -> listener.onAppointmentCancelled(data));
    }
}
