/*
 * Loads a list of lookup entries from the lookup service and gives them to this screen's
 * presenter. loadLookupsByType is the entry point: a null type returns without any request,
 * "symptom" and "speciality" use their own company-wise endpoints, and any other string is passed
 * to the generic endpoint as the type. Every request is marked retryable. On status 200 the
 * lookups go to the presenter if it is a LookupsListPresenter; any other status replaces the
 * screen title with the response message.
 */
package com.tallevan.sehatkahani.activities;

import app.ui.base.BaseScreen;
import app.view.BaseView;
import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.entities.responses.LookupResponse;
import com.tallevan.sehatkahani.screens.LookupsListPresenter;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tenpearls.android.entities.ErrorResponse;

public class LookupsListActivity extends BaseActivity {
    private void loadSpecialities() {
        createInitializer().getLookupService().getSpecialitiesCompanyWise().setRetryable(true)
                .enqueue(new ServiceCallback<LookupResponse>(this, this) {
                    @Override
                    protected void onSuccess(LookupResponse result, int statusCode) {
                        // A success callback whose status is not 200 is not treated as data: the
                        // response message becomes the title instead.
                        if (statusCode == 200) {
                            if (getLookupsPresenter() != null)
                                getLookupsPresenter().setLookups(result.getLookups());
                        } else
                            setScreenTitle(result.getMessage());
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        // A failure here only changes the title; no error dialog is shown.
                        setScreenTitle(errorResponse.getMessage());
                    }
                });
    }

    private void loadSymptoms() {
        createInitializer().getLookupService().getSymptomsCompanyWise().setRetryable(true)
                .enqueue(new ServiceCallback<LookupResponse>(this, this) {
                    @Override
                    protected void onSuccess(LookupResponse result, int statusCode) {
                        if (statusCode == 200) {
                            if (getLookupsPresenter() != null)
                                getLookupsPresenter().setLookups(result.getLookups());
                        } else
                            setScreenTitle(result.getMessage());
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        setScreenTitle(errorResponse.getMessage());
                    }
                });
    }

    /**
     * Unlike the two company-wise loaders, a failure here goes through showError with the status
     * code rather than changing the title.
     */
    private void loadLookups(final String type) {
        createInitializer().getLookupService().getLooks(type).setRetryable(true)
                .enqueue(new ServiceCallback<LookupResponse>(this, this) {
                    @Override
                    protected void onSuccess(LookupResponse result, int statusCode) {
                        if (statusCode == 200) {
                            if (getLookupsPresenter() != null)
                                getLookupsPresenter().setLookups(result.getLookups());
                        } else
                            setScreenTitle(result.getMessage());
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    @Override
    public String getScreenName() {
        // The title comes from the launching intent and is null when it has no "extraTitle" extra.
        return getIntent().getStringExtra("extraTitle");
    }

    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        return new LookupsListPresenter(baseView);
    }

    private LookupsListPresenter getLookupsPresenter() {
        // Returns null rather than throwing when the presenter is absent or of another type, so
        // every caller must null-check, as the load callbacks do.
        if (presenter instanceof LookupsListPresenter)
            return (LookupsListPresenter) presenter;
        else
            return null;
    }

    public void loadLookupsByType(final String type) {
        if (type == null)
            return;
        // Matching is exact and case-sensitive: "Symptom" or "specialities" fall through to
        // loadLookups and are sent unchanged as the type.
        if (type.equals("symptom"))
            loadSymptoms();
        else if (type.equals("speciality"))
            loadSpecialities();
        else
            loadLookups(type);
    }

}
