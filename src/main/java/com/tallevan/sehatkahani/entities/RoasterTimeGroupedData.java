/*
 * Bundles a start time, an end time and the RoasterData entries for that pair, with two static
 * helpers that fit this shape: getUniqueStartAndEndTime collects the distinct (start, end) pairs
 * among roasters whose dates pass a DateUtils check, and getRoasterData returns every entry
 * matching one such pair, ready to pass to the constructor.
 */
package com.tallevan.sehatkahani.entities;

import android.util.Pair;

import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoasterTimeGroupedData {
    private int startTime;
    private int endTime;
    private ArrayList<RoasterData> roasters;

    public RoasterTimeGroupedData(int startTime, int endTime, ArrayList<RoasterData> roasters) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.roasters = roasters;
    }

    /**
     * Both times must match exactly. The end comparison goes through Integer.equals, so an entry
     * whose end time is null never matches, and an empty input yields an empty list.
     */
    public static ArrayList<RoasterData> getRoasterData(int timeStart, int timeEnd, List<RoasterData> roasterList) {
        ArrayList<RoasterData> roasterData = new ArrayList<>();
        for (RoasterData data : roasterList) {
            if (data.getTimeStart() == timeStart && Integer.valueOf(timeEnd).equals(data.getTimeEnd()))
                roasterData.add(data);
        }
        return roasterData;
    }

    public static List<Pair<Integer, Integer>> getUniqueStartAndEndTime(List<RoasterData> roasters) {
        List<Pair<Integer, Integer>> list = new ArrayList<>();
        for (RoasterData data : roasters) {
            // Pairs compare by value, so two roasters both at 540 to 600 add a single pair, and
            // the list keeps the order of first appearance. An entry is counted only when
            // daysFromToday gives at least 0 for its dateStart and at most 0 for its dateEnd.
            if (!list.contains(new Pair<>(data.getTimeStart(), data.getTimeEnd())) &&
                    DateUtils.daysFromToday(new Date(data.getDateStart())) >= 0 &&
                    DateUtils.daysFromToday(new Date(data.getDateEnd())) <= 0)
                list.add(new Pair<>(data.getTimeStart(), data.getTimeEnd()));
        }
        return list;
    }

    public int getEndTime() {
        return endTime;
    }

    public ArrayList<RoasterData> getRoasters() {
        return roasters;
    }

    public int getStartTime() {
        return startTime;
    }
}
