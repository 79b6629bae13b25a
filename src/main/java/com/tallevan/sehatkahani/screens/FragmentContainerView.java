package com.tallevan.sehatkahani.screens;

import com.sehatkahani.corp.app.R;
import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.search.LabPharmacyListFragment;

import app.ui.base.BaseScreen;
import app.view.BaseView;

/**
 * A screen that supplies a layout for hosting fragments and shows the lab and pharmacy list over it;
 * closing the list closes the screen.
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
        BaseActivity activity = (BaseActivity) getHostActivity();
        LabPharmacyListFragment.showLabPharmacyList(activity);
        activity.getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) activity.finish();
        });
    }
}
