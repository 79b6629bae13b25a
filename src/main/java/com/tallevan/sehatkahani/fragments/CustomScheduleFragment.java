package com.tallevan.sehatkahani.fragments;

import android.text.TextUtils;

import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.SpecialEditData;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;
import com.tallevan.sehatkahani.entities.responses.SpecialEditResponse;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.SpecialEditFragment;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.input.SpecialEditDataInput;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import app.network.ServiceCall;
import app.ui.base.BaseScreen;
import app.util.CollectionUtils;
import app.view.BaseView;
import app.view.LoadingView;

import java.util.ArrayList;

/**
 * This fragment will be used to show custom schedule / temporary schedule whatever we call it, all the logic that
 * we need to add a temporary schedule etc all will be here in this fragment.
 */
public class CustomScheduleFragment extends BaseFragment {

    /**
     * This method will be used to create presenter, and this class will create a presenter, that is #{@link SpecialEditFragment} for this
     * particular fragment class only.
     *
     * @param view view that will be created by #{@link SpecialEditFragment}.
     * @return #{@link SpecialEditFragment} an appropriate screen for this fragment.
     */
    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new SpecialEditFragment(view);
    }

    /**
     * This method will be used to save custom schedule on server.
     *
     * @param input schedules sharing its cluster id are left out of the saved schedules; on success it is
     *              removed from the view.
     */
    public void saveCustomSchedule(SpecialEditData input) {
        final SpecialEditDataInput specialEditDataInput = buildScheduleInput(input);
        final ServiceCall<BaseResponse> call = createService().getScheduleService().postCustomSchedule(specialEditDataInput);
        // The host activity's presenter shows loading; it must be a LoadingView, or this cast
        // throws.
        call.enqueue(new ServiceCallback<BaseResponse>(this, (LoadingView) getBaseActivity().presenter) {
            @Override
            protected void onFailure(ErrorResponse response, int responseCode) {
                showToast(response.toString());
            }

            @Override
            protected void onInternetConnectionError(ServiceCall call) {
                showToast(getString(R.string.error_internet_connection));
            }

            @Override
            protected void onSuccess(BaseResponse response, int responseCode) {
                SessionPreferences.getInstance().setSpecialEditData(specialEditDataInput.getSpecialEditData());
                if (getScheduleView() != null)
                    getScheduleView().removeItem(input);
            }
        });

    }



    /**
     * This method will be used to build schedule input i.e {@link SpecialEditDataInput} object.
     *
     * @param input schedules from the session sharing its cluster id are left out.
     */
    private SpecialEditDataInput buildScheduleInput(SpecialEditData input) {
        // The copy is the list that is sent; the session list is walked separately, so removing
        // from the copy is safe during the loop.
        final ArrayList<SpecialEditData> schedules = new ArrayList<>(SessionPreferences.getInstance().getSpecialEditData());
        if (CollectionUtils.isCollectionEmpty(schedules)) {
            // With no saved schedules an empty input is sent, which clears the server side; the
            // given input is not added.
            return new SpecialEditDataInput();
        }
        for (SpecialEditData schedule : SessionPreferences.getInstance().getSpecialEditData()) {
            // The end time is cleared on the session objects themselves as well as on the copies
            // that are sent.
            schedule.setTimeEnd(null);
            // An input without a cluster id removes nothing, so every schedule is sent again.
            if (!TextUtils.isEmpty(input.getClusterId()) && input.getClusterId().equals(schedule.getClusterId())) {
                schedules.remove(schedule);
            }

        }
        return new SpecialEditDataInput(schedules);
    }

    private SpecialEditFragment getScheduleView() {
        if (presenter instanceof SpecialEditFragment)
            return (SpecialEditFragment) presenter;
        return null;
    }

    /**
     * Will be used to get schedules from api and populate them on UI.
     */
    public void loadCustomSchedule() {
        final ServiceCall<SpecialEditResponse> call = createService().getScheduleService().getCustomSchedule();
        call.enqueue(new ServiceCallback<SpecialEditResponse>(this, this) {

            @Override
            protected void onSuccess(SpecialEditResponse response, int responseCode) {
                if (getScheduleView() != null)
                    getScheduleView().loadItems(response.getList());
            }

            @Override
            protected void onFailure(ErrorResponse response, int responseCode) {
                showToast(response.toString());
            }
        });
    }


}
