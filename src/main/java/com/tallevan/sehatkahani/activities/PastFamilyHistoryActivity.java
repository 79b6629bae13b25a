/*
 * Hosts the past family history screen: it creates a PastFamilyHistoryPresenter, titles itself
 * with the past family history string, turns on auto refresh and leaves back handling to the base
 * class.
 */
package com.tallevan.sehatkahani.activities;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.screens.PastFamilyHistoryPresenter;
import com.sehatkahani.corp.app.R;
import app.ui.base.BaseScreen;
import app.view.BaseView;

public class PastFamilyHistoryActivity extends BaseActivity {
    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        return new PastFamilyHistoryPresenter(baseView);
    }

    @Override
    public String getScreenName() {
        return getString(R.string.past_family_history);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean isAutoRefresh() {
        return true;
    }
}
