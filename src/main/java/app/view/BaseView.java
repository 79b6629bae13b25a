package app.view;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.base.BaseActivity;

public interface BaseView {

    /**
     * A blank title is the BaseFragment default.
     */
    CharSequence getTitle();

    BaseActivity getBaseActivity();

    void setSnackbar(Snackbar snackbar);

    View getRootView();

    /**
     * False by default in BaseFragment.
     */
    boolean isAutoRefresh();
}
