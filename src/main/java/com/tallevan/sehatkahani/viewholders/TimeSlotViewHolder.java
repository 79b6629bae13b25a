/*
 * Shows one schedule slot as a start-end time range with a radio button. The selected index is
 * held by the ScheduleSlotsListener rather than by the holder. Tapping the row reports the
 * position and slot to the listener and then asks it to refresh.
 */
package com.tallevan.sehatkahani.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.tallevan.sehatkahani.entities.ScheduleSlots;
import com.tallevan.sehatkahani.entities.SimpleTime;
import com.tallevan.sehatkahani.listeners.ScheduleSlotsListener;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

public class TimeSlotViewHolder extends BaseViewHolder {
    private TextView timeSlotView;
    private LinearLayout timeLayout;
    private ScheduleSlots slot;
    private RadioButton radioButton;
    private ScheduleSlotsListener listener;

    public TimeSlotViewHolder(View v, ScheduleSlotsListener listener) {
        super(v);
        this.listener = listener;
        timeLayout = (LinearLayout) v.findViewById(R.id.timeLayout);
        timeSlotView = (TextView) v.findViewById(R.id.txtTimeSlot);
        radioButton = (RadioButton) v.findViewById(R.id.radioButtonTime);
    }

    @Override
    public void bind(Object obj) {

        slot = (ScheduleSlots) obj;
        timeSlotView.setText(String.format("%s-%s",
                new SimpleTime(slot.getTimeStart()).toString(),
                new SimpleTime(slot.getTimeEnd()).toString()));

        // The radio button is checked only when listener.getSlotCount() equals getAdapterPosition().
        radioButton.setChecked(listener.getSlotCount() == getAdapterPosition());
        // The radio button itself ignores taps, so selection only changes through the row click
        // below.
        radioButton.setClickable(false);
        timeLayout.setOnClickListener(view -> {
            // getAdapterPosition is read at click time, not bind time, so the reported index
            // follows the row's current place in the adapter. The slot field likewise holds
            // whatever this holder bound last.
            listener.onSlotsLoaded(getAdapterPosition(), slot);
            listener.onRefresh();
        });

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }
}
