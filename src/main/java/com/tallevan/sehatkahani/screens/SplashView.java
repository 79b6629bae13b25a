/*
 * Supplies the splash layout to the base screen; both lifecycle hooks are empty, so the screen
 * only shows that layout.
 */
package com.tallevan.sehatkahani.screens;

import com.sehatkahani.corp.app.R;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class SplashView extends BaseScreen {

    public SplashView(BaseView host) {
        super(host);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_splash_activity;
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    public void onLoadContent() {

    }
}
