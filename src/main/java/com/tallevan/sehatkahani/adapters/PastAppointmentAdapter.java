/*
 * Shows PastAppointment items in three row styles chosen from each item's status string.
 * getItemType turns the status into a view type, and createItemViewHolder turns that type into a
 * holder and layout. The listener and text provider go to all three holders, and the context goes
 * to all but the default one.
 */
package com.tallevan.sehatkahani.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.callbacks.TextProvider;
import com.tallevan.sehatkahani.entities.PastAppointment;
import com.tallevan.sehatkahani.listeners.PastAppointmentListener;
import com.tallevan.sehatkahani.viewholders.PastAppointmentRowViewHolder;
import com.tallevan.sehatkahani.viewholders.PastAppointmentViewHolder2;
import com.tallevan.sehatkahani.viewholders.UpcomingAppointmentViewHolder;
import app.ui.holder.BindableViewHolder;
import app.expandable.FooterRecyclerAdapter;
import com.sehatkahani.corp.app.R;

public class PastAppointmentAdapter extends FooterRecyclerAdapter<BindableViewHolder<PastAppointment>, PastAppointment> {
    private PastAppointmentListener listener;
    private Context context;
    private TextProvider actionListener;

    public PastAppointmentAdapter(Context context, PastAppointmentListener listener, TextProvider actionListener) {
        this.listener = listener;
        this.context = context;
        this.actionListener = actionListener;
    }

    /**
     * Status AddNewConsultation gives 2, Upcoming gives 1 and any other status gives 0. The status
     * must not be null, since a switch on a null String throws NullPointerException.
     */
    @Override
    protected int getItemType(int absoluteIndex) {
        PastAppointment mpa = items.get(absoluteIndex);
        switch (mpa.getStatus()) {
            case "AddNewConsultation":
                return 2;

            case "Upcoming":
                return 1;

            default:
                return 0;
        }
    }

    @Override
    protected BindableViewHolder<PastAppointment> createItemViewHolder(ViewGroup parent, int viewType) {
        // The types here must match getItemType: 1 uses the pending consultation layout, 2 the
        // add-new row, and 0 or anything else the general row.
        switch (viewType) {
            case 1:
                return new UpcomingAppointmentViewHolder(context, parent, R.layout.item_consultation_pending, listener, actionListener);

            case 2:
                return new PastAppointmentRowViewHolder(context, parent, R.layout.item_add_new_pending_consultation, listener, actionListener);

            default:
                return new PastAppointmentViewHolder2(parent,R.layout.item_consultation_all , listener, actionListener);
        }

    }
}
