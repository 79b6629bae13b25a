/*
 * Feedback screen activity that builds a FeedbackPresenter for its view, reports auto-refresh as
 * enabled, and finishes itself on resume when finishOnResume is true.
 */
package com.tallevan.sehatkahani.activities;

import com.tallevan.sehatkahani.activities.base.SessionActivity;
import com.tallevan.sehatkahani.screens.FeedbackPresenter;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class FeedbackActivity extends SessionActivity {

    boolean finishOnResume = false;

    @Override
    protected BaseScreen createPresenter(BaseView iBaseView) {

        return new FeedbackPresenter(iBaseView);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Checked after super.onResume, so the base resume work runs before the screen closes.
        if (finishOnResume) {
            finish();
        }
    }

    @Override
    public boolean isAutoRefresh() {
        return true;
    }

    public void onFeedbackSubmitted(String feedback) {
       
    }

}
