package app.view;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.base.BaseActivity;

public interface BaseView {

    /**
     * A blank title is the BaseFragment default.
     */
    CharSequence getTitle();

    /**
     * The title the screen gives for its toolbar; blank where it gives none.
     */
    default String getScreenName() {
        return "";
    }

    BaseActivity getBaseActivity();

    void setSnackbar(Snackbar snackbar);

    View getRootView();

    /**
     * False by default in BaseFragment.
     */
    boolean isAutoRefresh();
}
