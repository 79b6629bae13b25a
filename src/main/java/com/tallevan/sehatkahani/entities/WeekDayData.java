/*
 * Display entry for one day: a title, a description, an int day and its RoasterData items, all set
 * once in the constructor. The list reference is stored as given, so later changes to that list
 * show here.
 */
package com.tallevan.sehatkahani.entities;

import java.util.List;

public class WeekDayData {
    private String title;
    private String description;
    private int day;
    private List<RoasterData> items;

    public WeekDayData(String title, String description, int day, List<RoasterData> items) {
        this.title = title;
        this.description = description;
        this.items = items;
        this.day = day;
    }

    public int getDay() {
        return day;
    }

    public String getDescription() {
        return description;
    }

    public List<RoasterData> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }
}
