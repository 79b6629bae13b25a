/*
 * Backs a basic-info screen: it creates a BasicInfoFragmentView presenter, owns a photo picker,
 * and fetches the gender, marital-status, blood-group and company lists on demand. Each list is
 * cached in a field after its first successful fetch, so later requests show the cached list
 * without another service call. Permission and activity results are forwarded to the picker, which
 * reports the chosen file back through onImageSelected to the presenter. Presenter calls go
 * through getPresenter, which yields null when the presenter is not a BasicInfoFragmentView, and
 * the call sites guard against that null.
 */
package com.tallevan.sehatkahani.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tallevan.sehatkahani.entities.models.CompanyData;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.entities.responses.CompanyResponse;
import com.tallevan.sehatkahani.fragments.base.LookupFragment;
import com.tallevan.sehatkahani.screens.BasicInfoFragmentView;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.tasks.PhotoPicker;
import com.tenpearls.android.entities.ErrorResponse;

import app.ui.base.BaseScreen;
import app.view.BaseView;
import app.view.LoadingView;

import java.io.File;
import java.util.ArrayList;

public class BasicInfoFragment extends LookupFragment
        implements PhotoPicker.Listener {

    private PhotoPicker imagePicker;

    /**
     * Lookup caches: each stays null until its first successful fetch and is never cleared here,
     * so later loads reuse the first result for the fragment's lifetime.
     */
    private ArrayList<LookupData> genders;
    private ArrayList<LookupData> maritalStatuses;
    private ArrayList<LookupData> bloodGroups;
    private ArrayList<CompanyData> companies;

    /**
     * Returns the presenter only when it is a BasicInfoFragmentView; any other type, or null,
     * gives null so callers can skip the view update.
     */
    private BasicInfoFragmentView getPresenter() {
        BaseScreen p = this.presenter;
        if (p instanceof BasicInfoFragmentView) {
            return (BasicInfoFragmentView) p;
        }
        return null;
    }

    @Override
    protected BaseScreen createPresenter(BaseView owner) {
        return new BasicInfoFragmentView(owner);
    }

    @Override
    public void onRemove() {
        if (getPresenter() != null) getPresenter().onRemove();
    }

    public void setPickerEnabled(boolean enabled) {
        imagePicker.showImageOptions(enabled);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The picker is created here, so setPickerEnabled and the result callbacks must not run
        // before onViewCreated.
        imagePicker = new PhotoPicker(this, me.crosswall.photo.pick.PickConfig.MODE_SINGLE_PICK);
        imagePicker.setListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImageSelected(File file) {
        if (getPresenter() != null) getPresenter().onImageSelected(file);
    }

    /**
     * With no presenter this returns before fetching. A cached list is shown at once; otherwise
     * the "gender" lookup is fetched, cached and shown, and the presenter is checked again in the
     * callback because it may be gone when the response arrives.
     */
    public void loadGenders() {
        if (getPresenter() == null) return;
        if (genders != null) {
            getPresenter().showGenderPicker(genders);
            return;
        }
        fetchLookup("gender", (g, s) -> {
            genders = g;
            if (getPresenter() != null) getPresenter().showGenderPicker(genders);
        });
    }

    /**
     * Same cache-or-fetch pattern as loadGenders, using the "maritalStatus" lookup key.
     */
    public void loadMaritalStatuses() {
        if (getPresenter() == null) return;
        if (maritalStatuses != null) {
            getPresenter().showMaritalStatusPicker(maritalStatuses);
            return;
        }
        fetchLookup("maritalStatus", (ms, s) -> {
            maritalStatuses = ms;
            if (getPresenter() != null) getPresenter().showMaritalStatusPicker(maritalStatuses);
        });
    }

    /**
     * Same cache-or-fetch pattern as loadGenders, using the "bloodGroup" lookup key.
     */
    public void loadBloodGroups() {
        if (getPresenter() == null) return;
        if (bloodGroups != null) {
            getPresenter().showBloodGroupPicker(bloodGroups);
            return;
        }
        fetchLookup("bloodGroup", (bg, s) -> {
            bloodGroups = bg;
            if (getPresenter() != null) getPresenter().showBloodGroupPicker(bloodGroups);
        });
    }

    /**
     * Unlike the lookup loaders, there is no early return when the presenter is null, so the fetch
     * still runs and fills the cache; only showing the picker needs the presenter.
     */
    public void loadCompanies() {

        if (companies != null) {
            if (getPresenter() != null) getPresenter().showCompanyPicker(companies);
            return;
        }

        // The host activity is cast to LoadingView for the callback, so this needs an activity
        // that implements it, or the cast throws ClassCastException.
        createService()
                .getCompanyService()
                .getCompanies()
                .enqueue(new ServiceCallback<CompanyResponse>(this, (LoadingView) getActivity()) {

                    @Override
                    protected void onSuccess(CompanyResponse data, int statusCode) {
                        // Success is decided by the status field in the response body, not the
                        // HTTP code; on any other status the message is toasted and companies
                        // stays null, so the next call fetches again.
                        if (data.getStatus() == 200) {
                            companies = data.getCompanies();
                            if (getPresenter() != null) getPresenter().showCompanyPicker(data.getCompanies());
                        } else {
                            showToast(data.getMessage());
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    /**
     * Shares the companies cache with loadCompanies, so whichever runs first fills it for the
     * other; here the list goes to selectSavedCompany instead of the picker.
     */
    public void loadCompanyOptions() {

        if (companies != null) {
            if (getPresenter() != null) getPresenter().selectSavedCompany(companies);
            return;
        }

        createService()
                .getCompanyService()
                .getCompanies()
                .enqueue(new ServiceCallback<CompanyResponse>(this, (LoadingView) getActivity()) {


                    @Override
                    protected void onSuccess(CompanyResponse data, int statusCode) {
                        if (data.getStatus() == 200) {
                            companies = data.getCompanies();
                            if (getPresenter() != null) getPresenter().selectSavedCompany(data.getCompanies());
                        } else {
                            showToast(data.getMessage());
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }
}
