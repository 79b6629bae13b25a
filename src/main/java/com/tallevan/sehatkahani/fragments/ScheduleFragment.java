/*
 * Loads and saves a weekly roster of schedule entries shown through RoasterPresenter. Loading is
 * chained: the "scheduleGuide" lookup is fetched first, its first value is kept as guide text, and
 * only then is the roster fetched and passed to the presenter. Saving checks that the start date
 * is not after the end date and builds UTC copies of the entries, with start minutes and days
 * shifted. It posts them as JSON with the device's time zone id and, on success, stamps the date
 * range onto the caller's original entries.
 */
package com.tallevan.sehatkahani.fragments;

import com.tallevan.sehatkahani.entities.RoasterData;
import com.tallevan.sehatkahani.entities.SimpleDate;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;
import com.tallevan.sehatkahani.entities.responses.LookupResponse;
import com.tallevan.sehatkahani.entities.responses.RoasterResponse;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.RoasterPresenter;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import app.ui.base.BaseScreen;
import app.util.CollectionUtils;
import app.network.ServiceCall;
import app.view.BaseView;
import app.view.LoadingView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleFragment extends BaseFragment {

    /**
     * Stays empty when the guide lookup returns no items or fails.
     */
    private String guideText = "";

    private RoasterPresenter getSchedulePresenter() {
        BaseScreen p = this.presenter;
        if (p instanceof RoasterPresenter) {
            return (RoasterPresenter) p;
        }
        return null;
    }

    @Override
    protected BaseScreen createPresenter(BaseView owner) {
        return new RoasterPresenter(owner);
    }

    public String getGuideText() {
        return guideText;
    }

    /**
     * The roster is loaded only from this success callback, so a failed guide lookup also leaves
     * the roster unloaded.
     */
    public void loadScheduleGuide() {
        createService()
                .getLookupService()
                .getLooks("scheduleGuide")
                .enqueue(new ServiceCallback<LookupResponse>(this, this) {
                    @Override
                    protected void onSuccess(LookupResponse data, int statusCode) {
                        if (!CollectionUtils.isCollectionEmpty(data.getLookups())) {
                            // Only the first lookup's value is used; any further items are
                            // ignored.
                            guideText = data.getLookups().get(0).getValue();
                        }
                        loadRoasterSchedule();
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    public void loadRoasterSchedule() {
        createService()
                .getScheduleService()
                .getRoasterSchedule()
                .setRetryable(true)
                .enqueue(new ServiceCallback<RoasterResponse>(this, this) {
                    @Override
                    protected void onSuccess(RoasterResponse data, int statusCode) {
                        if (getSchedulePresenter() != null)
                            getSchedulePresenter().processRoasters(data.getList());
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    public void saveRoasterSchedule(List<RoasterData> list, SimpleDate startDate, SimpleDate endDate) {

        // Equal start and end dates pass; only a start strictly after the end is rejected.
        if (startDate.getDateInMilliSec() > endDate.getDateInMilliSec()) {
            showToast(getString(R.string.error_end_date_greater));
            return;
        }

        // New objects are built so the caller's entries keep their local times. The UTC day is
        // derived from both the start time and the local day, since shifting the start minute can
        // move it to a different day.
        List<RoasterData> collect = new ArrayList<>();
        for (RoasterData roaster : list) {
            int localDay = roaster.getDay();
            int utcDay = DateTimeUtils.adjustDayOfWeekToUtc(roaster.getTimeStart(), localDay);
            collect.add(new RoasterData(
                    roaster.getId(),
                    DateTimeUtils.toUtcMinuteOfDay(roaster.getTimeStart()),
                    utcDay,
                    roaster.getConsultationCount(),
                    roaster.getDuration(),
                    startDate.getDateInMilliSec(),
                    endDate.getDateInMilliSec()
            ));
        }

        // The second argument is always the literal "[]". The loading view is the base activity's
        // presenter, cast to LoadingView.
        createService()
                .getScheduleService()
                .postRoasterSchedule(new com.google.gson.Gson().toJson(collect), "[]", Calendar.getInstance().getTimeZone().getID())
                .enqueue(new ServiceCallback<BaseResponse>(this, (LoadingView) getBaseActivity().presenter) {
                    @Override
                    protected void onSuccess(BaseResponse data, int statusCode) {
                        // Updates the caller's original list, not the posted UTC copies, so those
                        // entries keep local times but carry the saved date range.
                        for (RoasterData roaster : list) {
                            roaster.setDateStart(startDate.getDateInMilliSec());
                            roaster.setDateEnd(endDate.getDateInMilliSec());
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }

                    @Override
                    protected void onInternetConnectionError(ServiceCall call) {
                        showToast(getString(R.string.error_internet_connection));
                    }
                });
    }

}
