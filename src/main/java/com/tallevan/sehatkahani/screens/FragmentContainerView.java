package com.tallevan.sehatkahani.screens;

import com.sehatkahani.corp.app.R;

import app.ui.base.BaseScreen;
import app.view.BaseView;

/**
 * A screen that only supplies a layout for hosting fragments; it has no setup or content logic.
 */
public class FragmentContainerView extends BaseScreen{
    public FragmentContainerView(BaseView host) {
        super(host);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_fragment_container_activity;
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void onLoadContent() {

    }
}
