/*
 * Fragment base that hands its view to a presenter screen and keeps a service registry.
 * onCreateView creates the presenter with this fragment as its view and takes the presenter's root
 * view. It then creates the service and only then calls presenter.initialize, so both are set
 * before initialize runs. Later lifecycle and helper calls such as onResume, getRootView and the
 * progress toggles all go through that presenter. Launching an activity through this fragment
 * first sets a shared flag on BaseActivity, and a snackbar passed to setSnackbar is dismissed on
 * pause.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import app.base.BaseActivity;
import app.network.ServiceRegistry;
import app.ui.base.BaseScreen;
import app.view.BaseView;

public abstract class BaseFragment extends Fragment implements BaseView {

    public BaseScreen presenter;

    private Snackbar snackbar;

    protected ServiceRegistry service;

    @Override
    public String getTitle() {
        return "";
    }

    private void initService() {
        service = createService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // presenter stays null until this line runs, so onResume, getRootView and the progress
        // helpers depend on onCreateView having run first.
        presenter = createPresenter(this);

        View rootView = presenter.getRootView2();

        initService();

        presenter.initialize();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The snackbar is dismissed when the fragment pauses, if one was set.
        if (snackbar == null) return;
        snackbar.dismiss();
    }

    protected abstract BaseScreen createPresenter(BaseView controller);

    protected abstract ServiceRegistry createService();

    @Override
    public void startActivity(Intent intent) {
        // This static flag is shared through BaseActivity and is set before the intent reaches the
        // framework; startActivityForResult does the same.
        BaseActivity.startingActivity = true;
        super.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    protected void onStartPresenter() {
        presenter.hideProgress();
    }

    protected void onStopPresenter() {
        presenter.showProgress();
    }

    protected final void showToast(CharSequence message) {
        // This guard covers calls made before onCreateView; such a toast is dropped without any
        // error.
        if (presenter != null) {
            presenter.showShortToast(message);
        }
    }

    @Override
    public final View getRootView() {
        return presenter.getRootView2();
    }

    @Override
    public void setSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        BaseActivity.startingActivity = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public final BaseActivity getBaseActivity() {
        // This gives null while the fragment is detached, and the cast throws if the host activity
        // is not a BaseActivity.
        return (BaseActivity) this.getActivity();
    }

    @Override
    public boolean isAutoRefresh() {
        return false;
    }
}
