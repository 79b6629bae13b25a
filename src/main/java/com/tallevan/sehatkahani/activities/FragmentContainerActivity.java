/*
 * Session-bound activity whose only job is to create a FragmentContainerView as its presenter.
 */
package com.tallevan.sehatkahani.activities;

import com.tallevan.sehatkahani.activities.base.SessionActivity;
import com.tallevan.sehatkahani.screens.FragmentContainerView;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class FragmentContainerActivity extends SessionActivity {
    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        return new FragmentContainerView(baseView);
    }
}
