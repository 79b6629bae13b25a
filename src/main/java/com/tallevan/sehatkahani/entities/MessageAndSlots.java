/*
 * Groups a schedule response: the schedule messages, the slots and the doctor's schedule range.
 * Gson reads them from the schedulesMessages, slots and scheduleRange keys, and the getters return
 * the stored objects directly.
 */
package com.tallevan.sehatkahani.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageAndSlots {

    @SerializedName("schedulesMessages")
    List<SchedulesMessages> schedulesMessages;
    @SerializedName("slots")
    List<ScheduleSlots> slotsList;

    @SerializedName("scheduleRange")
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
