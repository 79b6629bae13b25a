/*
 * Read-only message entry holding text, a boxed available date that may be null, a start date kept
 * as a string, and start and end times as ints.
 */
package com.tallevan.sehatkahani.entities;

public class SchedulesMessages {
    private String message;
    private Long availableDate;
    private String dateStart;
    private int timeStart;
    private int timeEnd;

    public Long getAvailableDate() {
        return availableDate;
    }

    public String getDateStart() {
        return dateStart;
    }

    public String getMessage() {
        return message;
    }

    public int getTimeEnd() {
        return timeEnd;
    }

    public int getTimeStart() {
        return timeStart;
    }
}
