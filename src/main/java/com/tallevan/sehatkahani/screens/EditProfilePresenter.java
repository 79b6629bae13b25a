/*
 * Picks one profile-editing screen from the "extraProfileEditType" intent extra of the hosting
 * EditProfileActivity, shows it, and on the edit button's click submits that screen's entered
 * values. onPrepare must run before any click, because it sets editType, which getEditData
 * switches on. Each of the three type strings maps to a fragment in createEditFragment and to one
 * of the inherited providers in getEditData. The collected map and getFile() are passed to the
 * activity's prepareAndSubmit.
 */
package com.tallevan.sehatkahani.screens;

import com.tallevan.sehatkahani.activities.EditProfileActivity;
import com.tallevan.sehatkahani.fragments.ExpertiseFragment;
import com.tallevan.sehatkahani.fragments.LocationLookupFragment;
import com.tallevan.sehatkahani.fragments.BasicInfoFragment;
import com.tallevan.sehatkahani.fragments.base.LookupFragment;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

import java.util.HashMap;

public class EditProfilePresenter extends AbstractFormFragment {

    /**
     * Set only in onPrepare, and only when the host is an EditProfileActivity whose intent carries
     * the extra; otherwise it stays null.
     */
    private String editType;

    public EditProfilePresenter(BaseView host) {
        super(host);
    }

    /**
     * Returns null when the presenter is hosted by any other view, so every caller checks for null
     * before using the activity.
     */
    private EditProfileActivity getEditProfileActivity() {
        if (host instanceof EditProfileActivity) {
            return (EditProfileActivity) host;
        }
        return null;
    }

    /**
     * An unknown type string returns null, and onPrepare then shows no fragment.
     */
    private LookupFragment createEditFragment(String type) {
        switch (type) {
            case "extraProfileEditTypeBasic":
                return new BasicInfoFragment();
            case "extraProfileEditTypeContact":
                return new LocationLookupFragment();
            case "extraProfileEditTypeCareer":
                return new ExpertiseFragment();
        }
        return null;
    }

    // Collects the entered values from the provider that matches the current edit type.
    private HashMap<String, String> getEditData() {
        // Every screen that opens EditProfileActivity passes the edit type extra, so onPrepare has
        // set editType. A missing provider, a null map or an unknown type all end in the null
        // return below.
        switch (editType) {
            case "extraProfileEditTypeBasic":
                if (formParamsProvider != null) {
                    HashMap<String, String> basicData = formParamsProvider.getParams();
                    if (basicData != null) {
                        return basicData;
                    }
                }
                break;
            case "extraProfileEditTypeContact":
                if (fieldsProvider != null) {
                    HashMap<String, String> data = fieldsProvider.getFields();
                    if (data != null) {
                        return data;
                    }
                }
                break;
            // The last case has no break because falling out of the switch already reaches the
            // null return.
            case "extraProfileEditTypeCareer":
                if (extraParamsProvider != null) {
                    HashMap<String, String> data = extraParamsProvider.getExtraParams();
                    if (data != null) {
                        return data;
                    }
                }

        }
        return null;
    }

    @Override
    protected void onPrepare() {
        if (getEditProfileActivity() != null && getEditProfileActivity().getIntent().hasExtra("extraProfileEditType")) {
            editType = getEditProfileActivity().getIntent().getStringExtra("extraProfileEditType");
            LookupFragment fragment = createEditFragment(editType);
            if (fragment != null) {
                getEditProfileActivity().showFragment(fragment);
            }
        }
    }

    @Override
    protected void onLoadContent() {
        findView(R.id.btnEdit)
            .setOnClickListener(v -> {
                // A null result from getEditData skips the submit without any message to the user.
                HashMap<String, String> data = getEditData();
                if (getEditProfileActivity() != null && data != null) {
                    getEditProfileActivity().prepareAndSubmit(data, getFile());
                }
            });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_profile;
    }
}
