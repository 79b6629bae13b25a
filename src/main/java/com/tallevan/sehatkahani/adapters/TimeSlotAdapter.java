/*
 * Shows booking time slots through BaseEntityAdapter and acts as the ScheduleSlotsListener for its
 * own rows. Each TimeSlotViewHolder gets this adapter, so the selected index and slots are held
 * once here and seen by every row. onSlotsLoaded records them, getSlotCount exposes the index, and
 * onRefresh redraws all rows.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.View;

import com.tallevan.sehatkahani.adapters.base.BaseEntityAdapter;
import com.tallevan.sehatkahani.entities.ScheduleSlots;
import com.tallevan.sehatkahani.listeners.ScheduleSlotsListener;
import com.tallevan.sehatkahani.viewholders.TimeSlotViewHolder;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;

import java.util.List;

public class TimeSlotAdapter extends BaseEntityAdapter implements ScheduleSlotsListener {
    /**
     * -1 means nothing is selected, which pairs with a null selectedSlots.
     */
    private int selectedIndex = -1;
    private ScheduleSlots selectedSlots = null;

    public TimeSlotAdapter(List components) {
        super(components);
    }

    @Override
    public int getHeaderLayoutId() {
        return 0;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_book_appointment_time_slots;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public BaseViewHolder createItemViewHolder(View view) {
        return new TimeSlotViewHolder(view, this);
    }

    @Override
    public BaseViewHolder createHeaderViewHolder(View view) {
        return null;
    }

    public ScheduleSlots getSelectedSlots() {
        return selectedSlots;
    }

    /**
     * Resets to -1 and null without notifying, so rows keep showing the old selection until
     * onRefresh or another notify runs.
     */
    public void clearSelection() {
        onSlotsLoaded(-1, null);
    }

    @Override
    public void onRefresh() {
        notifyDataSetChanged();
    }

    /**
     * Returns the selected index, not a number of slots, and -1 when nothing is selected.
     */
    @Override
    public int getSlotCount() {
        return selectedIndex;
    }

    /**
     * Only stores the values; redrawing is left to onRefresh.
     */
    @Override
    public void onSlotsLoaded(int index, ScheduleSlots slots) {
        this.selectedIndex = index;
        this.selectedSlots = slots;
    }


}
