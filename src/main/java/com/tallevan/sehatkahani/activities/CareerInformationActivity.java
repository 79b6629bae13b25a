/*
 * Activity that shows career details: its presenter is a CareerInformationFragment, and its screen
 * name is the career_details string resource.
 */
package com.tallevan.sehatkahani.activities;

import app.ui.base.BaseScreen;
import app.view.BaseView;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.screens.CareerInformationFragment;
import com.sehatkahani.corp.app.R;

public class CareerInformationActivity extends BaseActivity {
    public CareerInformationActivity() {
    }

    @Override
    public String getScreenName() {
        return this.getString(R.string.career_details);
    }

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new CareerInformationFragment(view);
    }
}
