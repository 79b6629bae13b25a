package app.ui.base;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.resources.ViewIds;
import app.base.BaseActivity;
import app.view.BaseView;

/**
 * Base wrapper around a screen layout hosted by a {@link BaseView}.
 */
public abstract class BaseScreen {
    protected View rootView;

    private View progressView;
    private Toolbar toolbar;
    public final BaseView host;

    protected BaseScreen(BaseView base) {
        this.host = base;
    }

    private void initProgressView() {
        // Allow opt-out for progress.
        int layoutId = getProgressBarId();
        if (layoutId == 0) return;

        progressView = findView(layoutId);
        if (progressView == null) return;
        onProgressViewReady(progressView);
    }

    private void configureToolbar() {
        // The title the host gives; where it gives none, its own title (an activity's label).
        String screenName = host.getScreenName();
        setTitle2(TextUtils.isEmpty(screenName) ? host.getTitle() : screenName);
        setNavigationClick(toolbar);
    }

    public final void showShortToast(@StringRes int resourceId) {
        // Null-safe utility method.
        showShortToast(getString2(resourceId));
    }

    public final void showShortToast(CharSequence message) {

        if (!TextUtils.isEmpty(message) && getHostActivity() != null) {
            Toast.makeText(getHostActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }


    public final <T extends View> T findView(int id) {
        if (rootView == null) return null;
        return rootView.findViewById(id);
    }

    public BaseActivity getHostActivity() {
        return host.getBaseActivity();
    }

    /**
     * Return the id of a view (used for showing a spinner) for loading actions.
     * Return 0 to suppress loading indicators.
     */
    protected int getProgressBarId() {
        return ViewIds.layoutProgressBar;
    }

    public String getString2(@StringRes int resourceId) {
        // Ids below 1 yield an empty string, which the toast methods then skip.
        if (resourceId < 1) return "";
        if (getHostActivity() == null) return "";
        return getHostActivity().getString(resourceId);
    }

    protected abstract int getLayoutId();

    protected abstract void onPrepare();

    public final View getRootView2() {
        if (rootView == null) {
            // Inflated once with no parent and cached; a null host activity throws here.
            rootView = getHostActivity().getLayoutInflater().inflate(getLayoutId(), null);
        }
        return rootView;
    }

    protected abstract void onLoadContent();

    public void hideProgress() {
        // Tries a lazy lookup so hiding works even if initialize has not run yet.
        if (progressView == null) initProgressView();
        View progressView = this.progressView;
        if (progressView == null) return;
        progressView.setVisibility(View.GONE);
    }

    public void initialize() {
        onPrepare();
        onLoadContent();
        // Must run after onLoadContent, since findView returns null until rootView exists.
        initProgressView();
        // Runs after the layout is loaded, because findView needs rootView to locate the toolbar.
        updateToolbar();
        onAfterToolbar();
    }

    public final void updateToolbar() {

        // Forward to the host activity.
        if (getHostActivity() != null) {
            host.getBaseActivity().refreshActionBar();
        }

        // A toolbar id of 0, the default, skips all toolbar handling beyond the activity refresh.
        if (getToolbarId() == 0) return;

        // Records whether the toolbar was already found, so configuration happens only on the
        // first successful lookup.
        boolean defaultState = toolbar != null;
        if (toolbar == null) toolbar = findView(getToolbarId());
        if (toolbar == null) return;
        // When the host is not auto-refreshing the toolbar is hidden and onToolbarReady is not
        // called.
        if (!host.isAutoRefresh()) {
            toolbar.setVisibility(View.GONE);
            return;
        }
        toolbar.setVisibility(View.VISIBLE);
        // The toolbar is configured only the first time it is found.
        if (!defaultState) configureToolbar();
        onToolbarReady(toolbar);
    }

    protected void onAfterToolbar() {
    }

    protected void onToolbarReady(Toolbar toolbar) {
    }

    public void onResume() {

    }

    protected void setNavigationClick(Toolbar toolbar) {
        // Uses the field rather than the parameter, so it relies on the toolbar field already
        // being set.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.getBaseActivity().onBackPressed();
            }
        });
    }

    /**
     * Sets the toolbar as the support action bar and shows the title in the
     * title view, or in the action bar if there is no title view.
     */
    protected void setTitle2(CharSequence newTitle) {
        AppCompatActivity activity = host.getBaseActivity();
        if (activity == null) return;

        // Must precede getSupportActionBar so the returned action bar belongs to this toolbar.
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();

        TextView textTitle = findView(ViewIds.txtViewTitle);
        if (textTitle != null) {
            textTitle.setText(newTitle);
        } else if (actionBar != null) {
            // Fall back to the action bar title.
            actionBar.setTitle(TextUtils.isEmpty(newTitle) ? "" : newTitle);
        }

        // Only update homeUp if there is an action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(shouldShowHomeUp());
        }
    }

    protected int getToolbarId() {
        return 0;
    }

    protected void onProgressViewReady(View progressView) {
    }

    protected boolean shouldShowHomeUp() {
        return true;
    }

    public void showProgress() {

        View progressView = this.progressView;
        // Does not trigger a lazy lookup, unlike hideProgress; without prior initialization
        // nothing shows.
        if (progressView == null) return;
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Show a long notification toast.
     */
    public final void showLongToast(CharSequence message) {

        if (!TextUtils.isEmpty(message) && getHostActivity() != null) {
            Toast.makeText(getHostActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
