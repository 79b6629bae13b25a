/*
 * Builds and posts a weekly consultation schedule. saveRoasterSchedule first rejects the input if
 * isSlotAvailable finds a same-day clash with the stored entries. It then rewrites the input's
 * dates, start time and days as UTC values and expands it into one entry per chosen day. These are
 * merged with the stored entries from SessionPreferences, which are converted the same way, with
 * any entry sharing a non-zero id dropped. The whole list is posted in one call; on success a
 * refresh broadcast goes out, RESULT_OK is set and the screen goes back, while failures appear
 * through showError or the screen title.
 */
package com.tallevan.sehatkahani.activities;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.RoasterData;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;
import com.tallevan.sehatkahani.screens.BaseFragment;
import com.tallevan.sehatkahani.screens.TimeSlotView;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import com.google.gson.Gson;
import app.network.ServiceCall;
import app.util.CollectionUtils;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeSlotActivity extends BaseActivity {

    @Override
    protected BaseFragment createPresenter(BaseView view) {
        return new TimeSlotView(view);
    }

    /**
     * roasterInput is changed in place: its dates, its start time and, on the single-day path, its
     * day are rewritten before posting. rawDayList may be null or empty, and either one selects
     * the single-day path.
     */
    public void saveRoasterSchedule(RoasterData roasterInput, ArrayList<Integer> rawDayList) {

        // Saved before the start time is rewritten further down, because the single-day path still
        // needs the local start time to adjust the day.
        int dayId = roasterInput.getTimeStart();

        ArrayList<Integer> dayList = new ArrayList<>();

        // Each chosen day goes through adjustDayOfWeekToUtc together with the still-local start
        // time, so days and start time are converted on the same basis.
        if (!CollectionUtils.isCollectionEmpty(rawDayList)) {
            for (int day : rawDayList) {
                int dayAdjustUtc = DateTimeUtils.adjustDayOfWeekToUtc(roasterInput.getTimeStart(), day);
                dayList.add(dayAdjustUtc);
            }
        }

        //duplicate check
        if (!SessionPreferences.getInstance().getRoasterData().isEmpty()) {
            // The clash check runs before any conversion, so it compares local values with the
            // stored entries. On a clash it returns with roasterInput untouched and nothing
            // posted.
            if (!isSlotAvailable(roasterInput)) {
                setScreenTitle("Slot(s) are already exist in this duration");
                return;
            }
            if (!CollectionUtils.isCollectionEmpty(rawDayList)) {
                for (int day : rawDayList) {
                    if (!isSlotAvailable(new RoasterData(roasterInput.getTimeStart(),
                            day,
                            roasterInput.getConsultationCount(),
                            roasterInput.getDuration(),
                            roasterInput.getDateStart(),
                            roasterInput.getDateEnd()))) {
                        setScreenTitle("Slot(s) are already exist in this duration");
                        return;
                    }
                }
            }
        }

        roasterInput.setDateStart(DateTimeUtils.localToUtcMillis(roasterInput.getDateStart()));
        // 1439 is one minute short of 24 × 60, so the end date is moved to the last minute of its
        // day before conversion (an end at 00:00 becomes 23:59), keeping the final day inside the
        // range.
        roasterInput.setDateEnd(DateTimeUtils.localToUtcMillis(DateTimeUtils.addMinutesToMillis(roasterInput.getDateEnd(), 1439L)));

        roasterInput.setTimeStart(DateTimeUtils.toUtcMinuteOfDay(roasterInput.getTimeStart()));

        ArrayList<RoasterData> roasterList = new ArrayList<>();

        // With no days chosen, the input itself is posted and keeps its id, so the stored entry
        // with that id is replaced below. Its day is adjusted with dayId, the local start time
        // saved earlier.
        if (CollectionUtils.isCollectionEmpty(dayList)) {
            roasterInput.setDay(DateTimeUtils.adjustDayOfWeekToUtc(dayId, roasterInput.getDay()));
            roasterList.add(roasterInput);
        } else {
            // Otherwise one new entry per day is built from the already converted start time and
            // dates, copying count and duration but not the input's id.
            for (int day : dayList) {
                roasterList.add(new RoasterData(roasterInput.getTimeStart(),
                        day,
                        roasterInput.getConsultationCount(),
                        roasterInput.getDuration(),
                        roasterInput.getDateStart(),
                        roasterInput.getDateEnd()));
            }
        }

        ArrayList<RoasterData> roasterData = SessionPreferences.getInstance()
                .getRoasterData();

        ArrayList<RoasterData> tempRoaster = new ArrayList<>();

        // Stored entries are converted like the new ones. The day is adjusted before the start
        // time is overwritten, since the adjustment needs the local time, and the end time is set
        // to null.
        if (!CollectionUtils.isCollectionEmpty(roasterData)) {
            for (RoasterData data : roasterData) {
                data.setTimeEnd(null);
                data.setDay(DateTimeUtils.adjustDayOfWeekToUtc(data.getTimeStart(), data.getDay()));
                data.setTimeStart(DateTimeUtils.toUtcMinuteOfDay(data.getTimeStart()));
            }
        }

        ArrayList<RoasterData> toRemove = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(roasterData)) {
            // A stored entry is dropped when its id equals a new entry's non-zero id, so an edited
            // slot is sent once, in its new form; id 0 never matches. Example: a new entry with id
            // 7 against stored ids 3 and 7 leaves only 3.
            for (RoasterData roaster : roasterList) {

                for (RoasterData rest : roasterData) {
                    if (roaster.getId() != 0 && roaster.getId() == rest.getId()) {
                        toRemove.add(rest);
                    }
                }
            }
        }

        roasterData.removeAll(toRemove);

        // Posted order: remaining stored entries first, then the new ones.
        tempRoaster.addAll(roasterData);
        tempRoaster.addAll(roasterList);

        // The full schedule is sent on every save, together with the device's time zone ID; the
        // second argument is always "[]".
        createInitializer().getScheduleService().postRoasterSchedule(new Gson().toJson(tempRoaster),
                "[]",
                Calendar.getInstance().getTimeZone().getID())
                .enqueue(new ServiceCallback<BaseResponse>(this, this) {
                    // RESULT_OK is set before going back, so the calling screen can tell the save
                    // went through.
                    @Override
                    protected void onSuccess(BaseResponse response, int errorCode) {

                        TimeSlotActivity.this.getBaseActivity();
                        //send broadcast to refresh roaster data
                        LocalBroadcastManager.getInstance(TimeSlotActivity.this).
                                sendBroadcast(new Intent("actionRefreshSchedule"));

                        TimeSlotActivity.this.setResult(RESULT_OK);
                        TimeSlotActivity.this.onBackPressed();
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int errorCode) {
                        TimeSlotActivity.this.showError(errorResponse.getMessage(), errorCode);
                    }

                    // With no connection the message goes to the screen title instead of through
                    // showError.
                    @Override
                    protected void onInternetConnectionError(ServiceCall serviceCall) {
                        TimeSlotActivity activity = TimeSlotActivity.this;
                        activity.setScreenTitle(activity.getString(R.string.error_internet_connection));
                    }
                });

    }

    /**
     * Returns false as soon as another stored entry on the same day overlaps the given one, and
     * true otherwise, including when nothing else is stored. Both end times are start + duration ×
     * count + 5 × count; for example, start 540, duration 15 and count 4 give 540 + 60 + 20 = 620.
     */
    public boolean isSlotAvailable(RoasterData roasterData) {
        boolean isAvailable = false;
        ArrayList<RoasterData> roasterDataList = SessionPreferences.getInstance().getRoasterData();

        int endTime = (roasterData.getTimeStart() + (roasterData.getDuration() * roasterData.getConsultationCount())) + ((roasterData.getConsultationCount() * 5));

        // An entry equal to roasterData is removed from the fetched list first, so it is not
        // compared with itself.
        roasterDataList.remove(roasterData);

        if (roasterDataList.isEmpty()) {
            isAvailable = true;
        } else {
            for (RoasterData existingData : roasterDataList) {
                int existingEndTime = (existingData.getTimeStart() + (existingData.getDuration() * existingData.getConsultationCount())) + ((5 * existingData.getConsultationCount()));

                // Only same-day entries are tested. The check finds a clash when the new range
                // reaches the existing start and also begins or ends by the existing end. Against
                // an existing 600–700, a new 540–620 clashes (620 ≥ 600 and 540 ≤ 700), while
                // 710–800 passes because neither 710 nor 800 is ≤ 700.
                if (existingData.getDay() == roasterData.getDay()) {

                    // overlapping slot on the same day
                    if ((roasterData.getTimeStart() >= existingData.getTimeStart() || endTime >= existingData.getTimeStart())
                            && (roasterData.getTimeStart() <= existingEndTime || endTime <= existingEndTime)) {
                        return false;
                    } else {
                        isAvailable = true;
                    }
                } else {
                    isAvailable = true;
                }
            }
        }
        return isAvailable;
    }
}
