/*
 * Deletes the chosen roster entries and posts the rest of the schedule to the schedule service,
 * with DeleteRoasterView as the presenter. The stored roster list is converted to UTC fields in
 * place, the matching entries are removed, and what remains is serialized and sent. Success
 * returns RESULT_OK and goes back; failures and connection errors only report the problem.
 */
package com.tallevan.sehatkahani.activities;

import android.os.Bundle;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.RoasterData;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;
import com.tallevan.sehatkahani.screens.DeleteRoasterView;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import com.google.gson.Gson;

import app.network.ServiceCall;
import app.ui.base.BaseScreen;
import app.util.CollectionUtils;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeleteRoasterScheduleActivity extends BaseActivity {

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new DeleteRoasterView(view);
    }

    public void closeScreen() {
        finish();
    }

    /**
     * Removes the selected roster schedules and posts the remaining schedule to the server.
     *
     * @param selectedPositions ids of the schedules to remove
     */
    public void deleteRoasterSchedules(List<Integer> selectedPositions) {


        // The entries come from SessionPreferences and are changed in place.
        ArrayList<RoasterData> roastersList = SessionPreferences.getInstance().getRoasterData();
        List<RoasterData> removeRosters = new ArrayList<>();
        // The day is adjusted from the local start time before that time is converted, so the two
        // steps must stay in this order. The end time is cleared on every entry.
        if (!CollectionUtils.isCollectionEmpty(roastersList)) {
            for (RoasterData roasterData : roastersList) {
                roasterData.setTimeEnd(null);
                roasterData.setDay(DateTimeUtils.adjustDayOfWeekToUtc(roasterData.getTimeStart(), roasterData.getDay()));
                roasterData.setTimeStart(DateTimeUtils.toUtcMinuteOfDay(roasterData.getTimeStart()));
            }
        }
        // Entries are matched by getId, not by list position. A value listed twice adds the same
        // entry twice, which removeAll tolerates.
        for (Integer selectedPosition : selectedPositions) {
            for (RoasterData roasterData : roastersList) {
                if (roasterData.getId() == selectedPosition.intValue()) {
                    removeRosters.add(roasterData);
                }
            }
        }
        roastersList.removeAll(removeRosters);
        // The remaining list is serialized by Gson.toJson and sent with "[]" and the device time
        // zone id.
        createInitializer()
                .getScheduleService().postRoasterSchedule(new Gson().toJson(roastersList),"[]" , Calendar.getInstance().getTimeZone().getID())
                .enqueue(new ServiceCallback<BaseResponse>(this, this) {
                    @Override
                    protected void onSuccess(BaseResponse object, int responseCode) {
                        // The caller sees RESULT_OK only after the server accepts the new
                        // schedule.
                        setResult(RESULT_OK);
                        onBackPressed();
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int responseCode) {
                        showError(errorResponse.getMessage(),responseCode);
                    }

                    @Override
                    protected void onInternetConnectionError(ServiceCall<BaseResponse> call) {
                        // A connection error leaves the screen open and shows the error in the
                        // title.
                        setScreenTitle(getString(R.string.error_internet_connection));
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
