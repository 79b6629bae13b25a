/*
 * Activity that only shows the terms and conditions screen through TermsPresenter; onCreate adds
 * nothing beyond the base class.
 */
package com.tallevan.sehatkahani.activities;

import android.os.Bundle;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.screens.TermsPresenter;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class TermAndConditionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    protected BaseScreen createPresenter(BaseView view) {
        return new TermsPresenter(view);
    }
}
