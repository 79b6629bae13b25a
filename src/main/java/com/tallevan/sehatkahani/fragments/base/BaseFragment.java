/*
 * Bridges a library fragment base to the app's screen classes: loading, activity results,
 * destruction and options-menu calls are forwarded to the presenter when it is an instance of the
 * screens BaseFragment, and ignored otherwise. It also supplies the app's ServiceFactory to the
 * base class and maps the no-internet error code to a localized message. Helpers start activities
 * with or without a request code, optionally clearing the current task so the new activity becomes
 * the root of a fresh one.
 */
package com.tallevan.sehatkahani.fragments.base;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.tallevan.sehatkahani.service.ServiceFactory;
import com.sehatkahani.corp.app.R;

import app.network.ServiceCallback;
import app.view.LoadingView;

public abstract class BaseFragment extends app.fragment.BaseFragment implements LoadingView {

    /**
     * Hook for subclasses; does nothing here, as does refreshData below.
     */
    public void initViews() {

    }

    public void refreshData() {

    }

    @Override
    public void hideLoading() {
        // Only a screen presenter can show or hide loading, so any other presenter type, or none
        // at all, makes this a no-op.
        if (presenter != null && presenter instanceof com.tallevan.sehatkahani.screens.BaseFragment) {
            ((com.tallevan.sehatkahani.screens.BaseFragment) presenter).hideLoading();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (presenter != null && presenter instanceof com.tallevan.sehatkahani.screens.BaseFragment) {
            ((com.tallevan.sehatkahani.screens.BaseFragment) presenter).setLoading(loading);
        }
    }

    @Override
    protected ServiceFactory createService() {
        return new ServiceFactory();
    }

    public void showError(String message, int code) {
        // A no-internet code replaces the server message with the localized internet_error string;
        // any other code shows the message exactly as given.
        if (code == ServiceCallback.CODE_NO_INTERNET) {
            showToast(getContext().getResources().getString(R.string.internet_error));
        } else {
            showToast(message);
        }
    }

    public void openActivity(Class<?> cls) {
        openActivityWithFlags(cls, false);
    }

    public void openActivityWithFlags(Class<?> cls, boolean clear) {
        Intent intent = new Intent(getContext(), cls);
        // NEW_TASK together with CLEAR_TASK removes every activity in the existing task, so the
        // target becomes its only activity and Back does not return here.
        if (clear) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }

    public void openActivityForResult(Class<?> cls, int reqCode) {
        openActivityForResultWithFlags(cls, reqCode, false);
    }

    public void openActivityForResultWithFlags(Class<?> cls, int reqCode, boolean clear) {
        Intent intent = new Intent(getContext(), cls);
        if (clear) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivityForResult(intent, reqCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, then the screen presenter receives the same
        // request code, result code and data.
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null && presenter instanceof com.tallevan.sehatkahani.screens.BaseFragment) {
            ((com.tallevan.sehatkahani.screens.BaseFragment) presenter).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is told only after super.onDestroy has run, so it sees a host that is
        // already destroyed.
        if (presenter == null) {
            return;
        }
        if (presenter instanceof com.tallevan.sehatkahani.screens.BaseFragment) {
            ((com.tallevan.sehatkahani.screens.BaseFragment) presenter).onHostLifecycleEvent();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        if (presenter instanceof com.tallevan.sehatkahani.screens.BaseFragment) {
            res = ((com.tallevan.sehatkahani.screens.BaseFragment) presenter).onOptionsItemSelected(item);
        }
        // The screen gets the first chance to handle the item, then the base class
        return res || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The base class builds the menu first, then the screen adds its own items to the same
        // menu.
        super.onCreateOptionsMenu(menu, inflater);
        if (presenter instanceof com.tallevan.sehatkahani.screens.BaseFragment) {
            ((com.tallevan.sehatkahani.screens.BaseFragment) presenter).onCreateOptionsMenu(menu, inflater);
        }
    }
}
