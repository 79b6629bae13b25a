/*
 * Locks the screen to portrait, builds an optional ServiceRegistry, then asks the subclass for a
 * BaseScreen presenter whose root view becomes the content view before the presenter is
 * initialized. Resume is forwarded to the presenter, and pause dismisses any stored Snackbar.
 * Static flags shared by every instance drive onBackground and onForeground: a stop while the
 * window lacks focus calls onBackground and marks the app stopped, and the next start of any
 * instance calls onForeground. Launching an activity through the overrides here makes the focus
 * loss that follows count as focused, so that stop is not reported as going to the background.
 */
package app.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ServiceRegistry;
import app.ui.base.BaseScreen;
import app.view.BaseView;

import com.google.android.material.snackbar.Snackbar;

/**
 * <p>
 * Abstract base class for application activities. Hosts a presenter that
 * renders the content view and tracks when the app moves to the background
 * and back to the foreground.
 * <p>
 */
public abstract class BaseActivity extends AppCompatActivity
    implements BaseView {
  /**
   * Static and public, so every instance and outside code share one value; it is set before each
   * launch and cleared by the next focus loss.
   */
  public static boolean startingActivity;
  private static boolean hasWindowFocus;
  private static boolean wasStopped;
  private static boolean pendingLaunch;
  protected ServiceRegistry initializer;
  public BaseScreen presenter;
  private Snackbar snackbar;

  private void setUpPresenter() {
    presenter = createPresenter(this);
    setContentView(presenter.getRootView2());
    presenter.initialize();
  }

  @Override
  public final View getRootView() {
    return presenter.getRootView2();
  }

  @Override
  public void setSnackbar(Snackbar view) {
    snackbar = view;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    /*
     * ----------------------------------------------------
     * Lock the screen to portrait orientation
     * ----------------------------------------------------
     */
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    super.onCreate(savedInstanceState);
    /*
     * set up the initializer before the presenter is created
     */
    initializeDelegate();
    setUpPresenter();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // snackbar is null until setSnackbar stores one, and the reference is kept after dismissing.
    if (snackbar == null) return;
    snackbar.dismiss();
  }

  @Override
  protected void onResume() {
    super.onResume();
    presenter.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (wasStopped) {
      wasStopped = false;
      onForeground();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (!hasWindowFocus) {
      wasStopped = true;
      onBackground();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    hasWindowFocus = hasFocus;
    // Example: startActivity sets startingActivity, the new activity takes focus, and this call
    // resets both flags and forces hasWindowFocus to true, so the onStop that follows skips
    // onBackground.
    if ((pendingLaunch || startingActivity) && !hasFocus) {
      startingActivity = false;
      pendingLaunch = false;
      hasWindowFocus = true;
    }
    super.onWindowFocusChanged(hasFocus);
  }

  protected void onBackground() {}

  protected void onDetach() {
    presenter.hideProgress();
  }

  protected void onForeground() {}

  @Override
  public void startActivity(Intent intent) {
    startingActivity = true;
    super.startActivity(intent);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestId) {
    startingActivity = true;
    super.startActivityForResult(intent, requestId);
  }

  /**
   * Creates the initializer and, if there is one, initializes it with this
   * activity.
   */
  public void initializeDelegate() {
    initializer = createInitializer();
    // A null initializer is allowed; any exception from initialize is printed and swallowed, so
    // onCreate still goes on to set up the presenter.
    if (initializer == null) return;

    try {
      initializer.initialize(this, false);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  protected abstract ServiceRegistry createInitializer();

  protected abstract BaseScreen createPresenter(BaseView view);
  protected void onPresenterReady() {
    presenter.showProgress();
  }

  public final void setScreenTitle(CharSequence title) {
    presenter.showShortToast(title);
  }

  @Override
  public String getScreenName() {
    return "";
  }

  @Override
  public boolean isAutoRefresh() {
    return false;
  }

  @Override
  public final BaseActivity getBaseActivity() {
    return this;
  }

  public void refreshActionBar() {
    invalidateOptionsMenu();
  }

}
