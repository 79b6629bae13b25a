/*
 * Saves a special schedule entry by posting the full list of stored special entries, with the new
 * entry added, to the schedule service. saveEntry picks the path: an empty cluster id means a new
 * slot, and any other id replaces the stored entries of that cluster. Before posting, hasNoOverlap
 * checks the entry against the stored list when roster data exists. On success the posted list
 * becomes the stored list, RESULT_OK is set and the screen closes.
 */
package com.tallevan.sehatkahani.activities;

import android.text.TextUtils;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.SpecialEditData;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;
import com.tallevan.sehatkahani.screens.BaseFragment;
import com.tallevan.sehatkahani.screens.SpecialEntryView;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.input.SpecialEditDataInput;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import app.network.ServiceCall;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class SpecialEntryActivity extends BaseActivity {

    private void saveNewSlot(SpecialEditData specialEditData) {
        // Check overlap
        if (!SessionPreferences.getInstance().getRoasterData().isEmpty() && !hasNoOverlap(specialEditData, false)) {
            // A clash stops the save here: only the title shows the message and nothing is posted.
            setScreenTitle("Slot(s) are already exist in this duration");
            return;
        }

        SpecialEditDataInput specialEditDataInput = buildInputReplacingCluster(specialEditData);
        specialEditDataInput.setTimeZone(Calendar.getInstance().getTimeZone().getID());
        createInitializer().getScheduleService().postCustomSchedule(specialEditDataInput)
                .enqueue(new ServiceCallback<BaseResponse>(this, this) {
                    @Override
                    protected void onSuccess(BaseResponse response, int statusCode) {
                        // The stored list is replaced with the posted list only after a successful
                        // response.
                        SessionPreferences.getInstance().setSpecialEditData(specialEditDataInput.getSpecialEditData());
                        setResult(RESULT_OK);
                        onBackPressed();
                    }
                    @Override
                    protected void onFailure(ErrorResponse error, int statusCode) {
                        setScreenTitle(error.toString());
                    }

                    @Override
                    protected void onInternetConnectionError(ServiceCall call) {
                        setScreenTitle(getString(R.string.error_internet_connection));
                    }
                });
    }
    private Date truncateToDay(Date date) {
        // Uses the default time zone of Calendar.getInstance, so two timestamps count as the same
        // day when they fall on the same local date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
    private SpecialEditDataInput buildInputReplacingCluster(SpecialEditData specialEditData) {
        // The new list holds the same entry objects as the stored one, so clearing timeEnd here
        // also changes the stored entries.
        ArrayList<SpecialEditData> specialEditDataList = new ArrayList<>(SessionPreferences.getInstance().getSpecialEditData());

        for (SpecialEditData data : new ArrayList<>(specialEditDataList)) {
            data.setTimeEnd(null);
            if (data.getClusterId().equals(specialEditData.getClusterId())) {
                specialEditDataList.remove(data);
            }
        }

        // The new entry is appended after every entry with its cluster id has been dropped.
        specialEditDataList.add(specialEditData);

        SpecialEditDataInput input = new SpecialEditDataInput();
        input.setSpecialEditData(specialEditDataList);
        return input;
    }
    private SpecialEditDataInput buildInputWithCluster(SpecialEditData specialEditData) {
        ArrayList<SpecialEditData> specialEditDataList = new ArrayList<>(SessionPreferences.getInstance().getSpecialEditData());
        // Iterates the stored list while removing from the copy: each stored entry matching the
        // cluster id is dropped from the copy, and timeEnd is cleared on every stored entry.
        for (SpecialEditData data : SessionPreferences.getInstance().getSpecialEditData()) {
            if (data.getClusterId().equals(specialEditData.getClusterId())) {
                specialEditDataList.remove(data);
            }
            data.setTimeEnd(null);
        }

        specialEditDataList.add(specialEditData);

        return new SpecialEditDataInput(specialEditDataList);
    }
    private void saveClusterEntry(String clusterId, SpecialEditData specialEditData) {

        // The cluster id and the cleared timeEnd are set before the overlap check, so hasNoOverlap
        // sees the entry as it will be posted. The check runs with excludeDuplicate true, so any
        // stored entry equal to this one is first left out of the comparison.
        specialEditData.setClusterId(clusterId);
        specialEditData.setTimeEnd(null);

        // Check overlap
        if (!SessionPreferences.getInstance().getRoasterData().isEmpty() && !hasNoOverlap(specialEditData, true)) {
            setScreenTitle("Slot(s) are already exist in this duration");
            return;
        }

        SpecialEditDataInput specialEditDataInput = buildInputWithCluster(specialEditData);
        specialEditDataInput.setTimeZone(Calendar.getInstance().getTimeZone().getID());
        createInitializer().getScheduleService().postCustomSchedule(specialEditDataInput)
                .enqueue(new ServiceCallback<BaseResponse>(this, this) {
                    @Override
                    protected void onSuccess(BaseResponse response, int statusCode) {

                        SessionPreferences.getInstance().setSpecialEditData(specialEditDataInput.getSpecialEditData());

                        setResult(RESULT_OK);
                        onBackPressed();
                    }
                    @Override
                    protected void onFailure(ErrorResponse error, int statusCode) {
                        setScreenTitle(error.toString());
                    }

                    @Override
                    protected void onInternetConnectionError(ServiceCall call) {
                        setScreenTitle(getString(R.string.error_internet_connection));
                    }
                });
    }

    @Override
    public String getScreenName() {
        // The extraSpecialEditData extra selects the add_special_entry title; without it, the
        // edit_special_entry title is used.
        if (getIntent().hasExtra("extraSpecialEditData")) {
            return getString(R.string.add_special_entry);
        } else {
            return getString(R.string.edit_special_entry);
        }
    }

    public void saveEntry(String clusterId, SpecialEditData specialEditData) {
        // TextUtils.isEmpty treats both null and an empty string as empty, so either one sends the
        // entry down the new-slot path.
        if (TextUtils.isEmpty(clusterId)) {
            saveNewSlot(specialEditData);
        } else {
            saveClusterEntry(clusterId, specialEditData);
        }
    }

    @Override
    protected BaseFragment createPresenter(BaseView view) {
        return new SpecialEntryView(view);
    }

    // Compares the entry by day range and, when both are available, by time range against the stored entries
    public boolean hasNoOverlap(SpecialEditData newAvailability, boolean excludeDuplicate) {
        // When the new entry is available, its end is the start time plus duration times count
        // plus 5 per consultation. For example, start 540, duration 15 and count 4 give 540 + 60 +
        // 20 = 620.
        ArrayList<SpecialEditData> availabilityList = SessionPreferences.getInstance().getSpecialEditData();
        boolean condition = false;
        int newEndTime = 0;
        if (newAvailability.isAvailable()) {
             newEndTime = newAvailability.getTimeStart() + (newAvailability.getDuration() * newAvailability.getConsultationCount()) + (newAvailability.getConsultationCount() * 5);
        }
        Date newStartDate = new Date(newAvailability.getDateStart());
        Date newEndDate = new Date(newAvailability.getDateEnd());
         Date newStartDateDay=truncateToDay(newStartDate);
         Date newEndDateDay=truncateToDay(newEndDate);
        if (excludeDuplicate) {
            // Removal uses equals, so an entry equal to the new one is left out of the comparison,
            // together with the entries of its cluster, which are about to be replaced.
            availabilityList = new ArrayList<>(availabilityList);
            availabilityList.remove(newAvailability);
            for (Iterator<SpecialEditData> it = availabilityList.iterator(); it.hasNext(); ) {
                if (newAvailability.getClusterId().equals(it.next().getClusterId())) {
                    it.remove();
                }
            }

        }

        if(availabilityList.isEmpty()){
            // With nothing to compare against, the entry is accepted.
            return true;
        }

        for (SpecialEditData existingAvailability : availabilityList) {

            int existingEndTime = existingAvailability.getTimeStart() + (existingAvailability.getDuration() * existingAvailability.getConsultationCount()) + (existingAvailability.getConsultationCount() * 5);
            Date existingStartDate = new Date(existingAvailability.getDateStart());
            Date existingEndDate = new Date(existingAvailability.getDateEnd());
            Date existingStartDateDay=truncateToDay(existingStartDate);
            Date existingEndDateDay=truncateToDay(existingEndDate);
            // Both day ranges are truncated to midnight; the times are compared only when the two
            // day ranges meet.
            if ((!newStartDateDay.before(existingStartDateDay) || !newEndDateDay.before(existingStartDateDay))
                    && (newStartDateDay.compareTo(existingEndDateDay) <= 0 || !newEndDateDay.after(existingEndDateDay))) {

                if (newAvailability.isAvailable() && existingAvailability.isAvailable()) {
                    // Example: an existing 540 to 620 and a new entry 600 to 680 give 600 >= 540
                    // and 600 <= 620, so the times overlap and the new entry is refused.
                    if ((newAvailability.getTimeStart() >= existingAvailability.getTimeStart() || newEndTime >= existingAvailability.getTimeStart()) &&
                            (newAvailability.getTimeStart() <= existingEndTime || newEndTime <= existingEndTime)) {
                        return false;
                    }
                } else if ((!newStartDateDay.before(existingStartDateDay) || !newEndDateDay.before(existingStartDateDay))
                        && (!newStartDateDay.after(existingEndDateDay) || !newEndDateDay.after(existingEndDateDay))) {
                    // A day-range clash where at least one of the two entries is unavailable
                    // rejects the new entry at once.
                    return false;
                }
            }
            // Reached for every entry that does not clash with the new one.
            condition = true;
        }
        // True here, as the list is not empty and no entry clashed.
        return condition;

    }

}
