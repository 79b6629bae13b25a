/*
 * Wraps a list of SpecialEditData schedules together with a time zone string, and has no JSON
 * method of its own.
 */
package com.tallevan.sehatkahani.service.input;

import com.tallevan.sehatkahani.entities.SpecialEditData;

import app.util.CollectionUtils;

import java.util.ArrayList;

public class SpecialEditDataInput {
    ArrayList<SpecialEditData> schedules;
    String timeZone;

    public SpecialEditDataInput(ArrayList<SpecialEditData> schedules) {
        this.schedules = schedules;
    }

    public ArrayList<SpecialEditData> getSpecialEditData() {
        // Never returns null. A null or empty list yields a new empty list that is not stored, so
        // adding to the returned list does not change this object.
        if (CollectionUtils.isCollectionEmpty(schedules)) {
            return new ArrayList<>();
        }
        return schedules;
    }

    public void setSpecialEditData(ArrayList<SpecialEditData> schedules) {
        this.schedules = schedules;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public SpecialEditDataInput() {
        // The no-argument constructor starts with an empty list, but the other constructor and the
        // setter can still set it to null.
        schedules = new ArrayList<>();
    }
}
