/*
 * Activity that shows the schedule setup screen, with ScheduleTypesFragment as its presenter and
 * the set_schedule string as its toolbar title.
 */
package com.tallevan.sehatkahani.activities;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.screens.ScheduleTypesFragment;
import com.sehatkahani.corp.app.R;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class SetScheduleActivity extends BaseActivity {
    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new ScheduleTypesFragment(view);
    }

    @Override
    public String getScreenName() {
        return getString(R.string.set_schedule);
    }
}
