package com.tallevan.sehatkahani.listeners;

import com.tallevan.sehatkahani.entities.ScheduleSlots;

/**
 * Selection of a time slot row: the selected index, the picked slot and a refresh of the list.
 */
public interface ScheduleSlotsListener {
    int getSlotCount();

    void onSlotsLoaded(int index, ScheduleSlots slots);

    void onRefresh();
}
