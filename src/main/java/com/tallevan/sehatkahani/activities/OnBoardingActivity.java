/*
 * First-launch introduction: OnBoardingScreen shows the slides. Continue stores is_new_user=false,
 * the preference SplashActivity reads, so later launches skip this screen, and opens LoginActivity
 * in place of this one.
 */
package com.tallevan.sehatkahani.activities;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.screens.OnBoardingScreen;
import com.tenpearls.android.utilities.PreferenceUtils;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class OnBoardingActivity extends BaseActivity {

    public void onContinueClicked() {
        PreferenceUtils.saveBoolean(this, "is_new_user", false);
        navigateTo(LoginActivity.class);
        finish();
    }

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new OnBoardingScreen(view);
    }
}
