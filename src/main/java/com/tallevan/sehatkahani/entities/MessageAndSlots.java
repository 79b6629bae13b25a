package com.tallevan.sehatkahani.entities;

import e.d.b.y.c_2;

import java.util.List;

/**
 * Response wrapper for schedule messages, slots and the schedule's date range; any field may be
 * null if absent from the JSON.
 */
public class MessageAndSlots {

    @c_2("schedulesMessages")
    List<SchedulesMessages> schedulesMessages;
    @c_2("slots")
    List<ScheduleSlots> slotsList;

    @c_2("scheduleRange")
    private DoctorSchedule doctorSchedule;

    public DoctorSchedule getDoctorSchedule() {
        return doctorSchedule;
    }

    public List<SchedulesMessages> getSchedulesMessages() {
        return schedulesMessages;
    }

    public List<ScheduleSlots> getSlotsList() {
        return slotsList;
    }
}
