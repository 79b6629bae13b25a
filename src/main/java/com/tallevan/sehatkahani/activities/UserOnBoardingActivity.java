/*
 * Supplies an OnBoardingView, built on the given view, as the presenter; all other behaviour comes
 * from BaseActivity.
 */
package com.tallevan.sehatkahani.activities;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.screens.OnBoardingView;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class UserOnBoardingActivity extends BaseActivity {

    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new OnBoardingView(view);
    }
}
