/*
 * Fetches the signed-in user's cases from the case service and passes them to an AppointmentView
 * presenter, either as a plain list refresh or as a case picker. onCreate reads the "case" id and
 * an optional "title" argument. fetchCases stops the presenter before its request and restarts it
 * on both success and failure. refreshCases leaves presenter state alone and ignores failures.
 */
package com.tallevan.sehatkahani.fragments;

import android.os.Bundle;

import com.tallevan.sehatkahani.entities.models.CaseWiseData;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.screens.AppointmentView;
import com.tallevan.sehatkahani.service.response.GetCaseResponse;
import com.tenpearls.android.entities.ErrorResponse;

import com.tallevan.sehatkahani.service.ServiceCallback;
import app.ui.base.BaseScreen;
import app.view.BaseView;

import java.util.ArrayList;

public class CaseListFragment extends BaseFragment {

    public String caseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle=getArguments();
        // caseId stays null when the fragment is created without arguments.
        caseId = bundle != null ? bundle.getString("case") : null;

        // The title is applied only when there is a hosting activity with a support action bar and
        // the arguments hold a "title" key; otherwise the existing title is kept.
        if(getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null) {
            if (bundle != null) {
                if (bundle.containsKey("title")) {
                    getBaseActivity().getSupportActionBar().setTitle(bundle.getString("title"));
                }
            }
        }
    }

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new AppointmentView(view);
    }

    public void refreshCases() {
        ((ServiceFactory) service).getCaseService().GetmyCases().enqueue(new ServiceCallback<GetCaseResponse>(this){
            @Override
            protected void onSuccess(GetCaseResponse response, int statusCode) {
                // Only HTTP 200 updates the presenter; any other success code is dropped without
                // feedback.
                if(statusCode==200) {
                    ArrayList<CaseWiseData> array=new ArrayList<>();
                    // The service's case collection is copied into a new ArrayList before it
                    // reaches the presenter.
                    array.addAll(response.getcaseslist());
                    ((AppointmentView)presenter).setCases(array);
                }
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
            }
        });
    }

    public void fetchCases(final boolean isShow) {
        // The presenter is stopped for the length of the request and restarted in both callbacks,
        // so it is never left stopped whatever the outcome; isShow is passed on unchanged to
        // showCasePicker.
        onStopPresenter();
        ((ServiceFactory) service).getCaseService().GetmyCases().enqueue(new ServiceCallback<GetCaseResponse>(this) {
            @Override
            protected void onSuccess(GetCaseResponse response, int statusCode) {
                onStartPresenter();

                if (statusCode == 200) {

                    ArrayList<CaseWiseData> array = new ArrayList<>();
                    array.addAll(response.getcaseslist());
                    ((AppointmentView) presenter).showCasePicker(array, isShow);
                }
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                onStartPresenter();
                showError(errorResponse.getMessage(), statusCode);
            }
        });
    }



}
