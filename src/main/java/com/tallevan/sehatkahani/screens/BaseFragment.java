/*
 * Base for screens that show a progress view and keep keyboard focus on an etFocus field.
 * showProgress delegates to hideLoading, which finds the progress view and focus field lazily and
 * makes the progress view visible, while setLoading only toggles a view already found. The
 * options-menu, activity-result and lifecycle hooks are empty defaults for subclasses to override.
 */
package com.tallevan.sehatkahani.screens;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;

import app.network.ServiceCallback;
import app.ui.base.BaseScreen;
import app.view.BaseView;
import app.view.LoadingView;

public abstract class BaseFragment extends BaseScreen implements LoadingView {
    protected EditText focusField;
    public boolean focusOnShow = true;
    protected View progressView2;

    public BaseFragment(BaseView baseView) {
        super(baseView);
    }

    public void showError(String fallback, int errorCode) {
        // A no-internet code replaces the given message with the app's internet error string; any
        // other code shows the fallback unchanged.
        if (errorCode == ServiceCallback.CODE_NO_INTERNET) {
            showShortToast(this.host.getBaseActivity().getResources().getString(R.string.internet_error));
        } else {
            showShortToast(fallback);
        }
    }

    // Shows or hides the progress view according to the flag.
    @Override
    public void setLoading(boolean loading) {
        // In this class progressView2 is looked up only in hideLoading, so before that runs this
        // call changes nothing unless a subclass set the view.
        View view = this.progressView2;
        if (view != null) {
            view.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void initialize() {
        // The focus field is optional; screens without etFocus skip the focus request.
        this.focusField = (EditText) findView(R.id.etFocus);
        if (this.focusField != null) {
            this.focusField.requestFocus();
        }
        super.initialize();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // Hides the keyboard and shows the progress view.
    @Override
    public void hideLoading() {
        if (this.focusOnShow) {
            AppUtils.hideKeyboardFromActivity(this.host.getBaseActivity());
        }
        if (this.progressView2 == null) {
            this.progressView2 = findView(getProgressBarId());
        }
        if (this.focusField == null) {
            this.focusField = (EditText) findView(R.id.etFocus);
        }
        if (this.focusField != null && this.focusOnShow) {
            this.focusField.requestFocus();
        }
        View view = this.progressView2;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        // The flag is reset on every call, so setting focusOnShow to false skips the keyboard hide
        // and focus request for the next call only.
        this.focusOnShow = true;
    }

    @Override
    public void showProgress() {
        hideLoading();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    protected int getProgressBarId() {
        return R.id.layoutProgressBar;
    }

    @Override
    protected int getToolbarId() {
        return R.id.layoutToolbar;
    }

    public void onHostLifecycleEvent() {
    }

    public void onScreenDestroyed() {
    }

    public void onPlaceholder() {
    }
}
