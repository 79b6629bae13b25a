/*
 * Feedback screen activity that builds a FeedbackPresenter for its view, reports auto-refresh as
 * enabled, and finishes itself on resume when finishOnResume is true.
 */
package com.tallevan.sehatkahani.activities;

import android.content.Intent;
import android.net.Uri;

import com.tallevan.sehatkahani.activities.base.SessionActivity;
import com.tallevan.sehatkahani.screens.FeedbackPresenter;
import com.sehatkahani.corp.app.R;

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

    /**
     * Hands the feedback to the user's e-mail app, addressed to support; the screen closes when
     * the user comes back from it.
     */
    public void sendFeedback(String feedback) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_mail)});
        intent.putExtra(Intent.EXTRA_TEXT, feedback);
        if (intent.resolveActivity(getPackageManager()) != null) {
            finishOnResume = true;
            startActivity(intent);
        }
    }

}
