/*
 * Builds the weekly schedule of consultation slots for a ScheduleFragment host. processRoasters
 * converts each slot from UTC minutes to local time. It splits any slot that runs past midnight
 * into a same-day part and a next-day part and drops parts with no consultations. The result is
 * stored in session preferences and grouped into one adapter row per weekday, after two leading
 * rows. As a DateRangeListener it keeps two dates and asks the host to save the processed slots
 * once both are set.
 */
package com.tallevan.sehatkahani.screens;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.adapters.RosterAdapter;
import com.tallevan.sehatkahani.callbacks.DateRangeListener;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.RoasterData;
import com.tallevan.sehatkahani.entities.SimpleDate;
import com.tallevan.sehatkahani.entities.WeekDayData;
import com.tallevan.sehatkahani.fragments.ScheduleFragment;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RoasterPresenter extends BaseFragment implements DateRangeListener {
    /**
     * The processed slots, kept so notifyRangeChanged can send them to the host when the date
     * range changes.
     */
    private final List<RoasterData> roasters = new ArrayList<>();
    private final RosterAdapter roasterAdapter = new RosterAdapter(this);
    private final List<WeekDayData> weekDays = new ArrayList<>();
    private RecyclerView roasterList;
    private SimpleDate startDate;
    private SimpleDate endDate;

    public RoasterPresenter(BaseView host) {
        super(host);
    }

    /**
     * Returns the slots for one day, followed by a blank RoasterData. Day -1 also gets a leading
     * blank, so a Monday with two slots gives [slot, slot, blank].
     */
    private static ArrayList<RoasterData> filterRoastersByDay(int day, ArrayList<RoasterData> roasters) {
        ArrayList<RoasterData> filteredRoasters = new ArrayList<>();
        if (day == -1) filteredRoasters.add(new RoasterData());

        for (RoasterData roaster : roasters) {
            if (roaster.getDay() == day) filteredRoasters.add(roaster);
        }

        filteredRoasters.add(new RoasterData());
        return filteredRoasters;
    }

    private ScheduleFragment getRoasterHost() {
        if (host instanceof ScheduleFragment)
            return (ScheduleFragment) host;
        return null;
    }

    private void findViews() {
        roasterList = findView(R.id.vpRoasters);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_roaster_fragment;
    }

    @Override
    protected void onPrepare() {
        findViews();
        roasterList.setAdapter(roasterAdapter);
        // getRoasterHost returns null for any other host, and this call has no null check.
        getRoasterHost().loadScheduleGuide();
    }

    @Override
    protected void onLoadContent() {

    }

    @Override
    protected int getProgressBarId() {
        return R.id.progressBar;
    }

    private void notifyRangeChanged(SimpleDate start, SimpleDate end) {
        // Saves only when the host is a ScheduleFragment, both dates are set and at least one
        // processed slot exists.
        if (getRoasterHost() != null && start != null && end != null && roasters.size() > 0) {
            getRoasterHost().saveRoasterSchedule(roasters, start, end);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 29 makes the host reload the schedule.
        if (requestCode == 29 && resultCode == Activity.RESULT_OK) {
            if (getRoasterHost() != null) getRoasterHost().loadRoasterSchedule();
        }
    }

    @Override
    public void setStartDate(SimpleDate date) {
        // Stores the date, then passes both stored dates on; the save happens only once neither is
        // null.
        this.startDate = date;
        notifyRangeChanged(endDate, date);
    }

    @Override
    public SimpleDate getStartDate() {
        return endDate;
    }

    @Override
    public SimpleDate getEndDate() {
        return startDate;
    }

    @Override
    public void setEndDate(SimpleDate date) {
        this.endDate = date;
        notifyRangeChanged(date, startDate);
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        roasterList.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        roasterList.setVisibility(View.INVISIBLE);
    }

    /**
     * Calendar.add rolls over months and years in the default time zone, so Jan 31 becomes Feb 1.
     */
    public long nextDay(long firstDay) {
        Date date = new Date(firstDay);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }

    public void processRoasters(ArrayList<RoasterData> roasterData) {
        try {
            ArrayList<RoasterData> persistedRoasters = new ArrayList<>();

            for (RoasterData roaster : roasterData) {
                //compute day based on timezone difference

                roaster.setDay(DateTimeUtils.adjustDayOfWeekToLocal(roaster.getTimeStart(), roaster.getDay()));

                // The overflow check uses the local start with the slot's duration and
                // consultation count.
                boolean exceedsDay = DateTimeUtils.exceedsDay(DateTimeUtils.utcMinutesToLocal(roaster.getTimeStart()), roaster.getDuration(), roaster.getConsultationCount());

                int localStartTime = DateTimeUtils.utcMinutesToLocal(roaster.getTimeStart());
                roaster.setTimeStart(localStartTime);

                int localEndTime = DateTimeUtils.utcMinutesToLocal(roaster.getTimeEnd());

                // Times are minutes since midnight, so 1440 - 1 = 1439 caps an overflowing slot at
                // the day's last minute.
                roaster.setTimeEnd(exceedsDay ? 1440 - 1 : localEndTime);

                // a slot running past midnight is split and its rest moved to the next day
                if (exceedsDay) {
                    // The next-day part gets the negated id and copies the other fields. Its start
                    // of 0 is replaced further down by the start that computeSlots returns.
                    RoasterData overflowRoaster = new RoasterData(
                            -roaster.getId(),
                            roaster.getTimeStart(),
                            localEndTime,
                            roaster.getDay(),
                            roaster.getConsultationCount(),
                            roaster.getDuration(),
                            roaster.getDateStart(),
                            roaster.getDateEnd()
                    );
                    overflowRoaster.setTimeStart(0);
                    // Day numbers wrap after 6, so day 6 becomes 0 and day 3 becomes 4; 0 is the
                    // Sunday row below.
                    overflowRoaster.setDay((roaster.getDay() + 1) > 6 ? 0 : roaster.getDay() + 1);

                    // computeSlots supplies timeEnd and consultationCount for the same-day part,
                    // and timeStart and totalConsultationCount for the next-day part. A missing
                    // key fails when it is unboxed.
                    HashMap<String, Integer> slots = DateTimeUtils.computeSlots(roaster.getTimeStart(), roaster.getDuration(), roaster.getConsultationCount());

                    roaster.setTimeEnd(slots.get("timeEnd"));
                    roaster.setConsultationCount(slots.get("consultationCount"));

                    overflowRoaster.setTimeStart(slots.get("timeStart"));
                    // The next-day part's date range shifts forward one calendar day.
                    overflowRoaster.setDateStart(nextDay(overflowRoaster.getDateStart()));
                    overflowRoaster.setDateEnd(nextDay(overflowRoaster.getDateEnd()));
                    overflowRoaster.setConsultationCount(slots.get("totalConsultationCount"));

                    // The next-day part goes into the list before the slot it came from.
                    persistedRoasters.add(overflowRoaster);
                }

                persistedRoasters.add(roaster);
            }

            this.roasters.clear();
            for (RoasterData roaster : persistedRoasters) {
                // Parts left with zero consultations after the split are dropped.
                if (roaster.getConsultationCount() != 0) this.roasters.add(roaster);
            }


            // The caller's list is overwritten in place with the filtered result.
            roasterData.clear();
            roasterData.addAll(this.roasters);


            SessionPreferences.getInstance().setRoasterData(null);
            SessionPreferences.getInstance().setRoasterData(roasterData);

            weekDays.clear();

            // With day -1 the filter gives a leading blank, any day -1 slots and a trailing blank.
            // Removing the last element leaves just one blank when no slot has day -1.
            ArrayList<RoasterData> guideRoasters = filterRoastersByDay(-1, roasterData);
            guideRoasters.remove(guideRoasters.size() - 1);
            // Row order is a first item marked -2, the guide marked -1 with the host's guide text,
            // then Monday to Saturday as 1 to 6 and Sunday as 0.
            weekDays.add(new WeekDayData(getString2(R.string.first_item), null, -2, null));
            weekDays.add(new WeekDayData(getString2(R.string.guide_how_to), ((ScheduleFragment) host).getGuideText(), -1, guideRoasters));
            weekDays.add(new WeekDayData(getString2(R.string.monday), null, 1, filterRoastersByDay(1, roasterData)));
            weekDays.add(new WeekDayData(getString2(R.string.tuesday), null, 2, filterRoastersByDay(2, roasterData)));
            weekDays.add(new WeekDayData(getString2(R.string.wednesday), null, 3, filterRoastersByDay(3, roasterData)));
            weekDays.add(new WeekDayData(getString2(R.string.thursday), null, 4, filterRoastersByDay(4, roasterData)));
            weekDays.add(new WeekDayData(getString2(R.string.friday), null, 5, filterRoastersByDay(5, roasterData)));
            weekDays.add(new WeekDayData(getString2(R.string.saturday), null, 6, filterRoastersByDay(6, roasterData)));
            weekDays.add(new WeekDayData(getString2(R.string.sunday), null, 0, filterRoastersByDay(0, roasterData)));

            // The dates are read from the first slot only; Calendar.MONTH counts from 0, so March
            // gives 2 + 1 = 3.
            if (roasterData.size() > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(roasterData.get(0).getDateStart());
                endDate = new SimpleDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(roasterData.get(0).getDateEnd());
                startDate = new SimpleDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
            }

            // When no slot supplied a date and none was stored before, today's date is used.
            if (endDate == null) {
                Calendar calendar = Calendar.getInstance();
                endDate = new SimpleDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
            }

            roasterAdapter.setWeekDays(weekDays);
        } catch (Exception ex) {
            showShortToast(getString2(R.string.error_message));
        }
    }
}
