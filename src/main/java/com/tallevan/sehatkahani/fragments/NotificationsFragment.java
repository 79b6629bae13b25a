/*
 * Keeps a notification badge in the options menu in step with an unread flag stored in
 * SessionPreferences. The badge view is found when the menu is created. loadNotifications clears
 * the read flag when the server reports unread items. A local receiver for "unreadCountUpdated",
 * registered in onCreate and removed in onDestroyView, re-applies the flag to the badge. Tapping
 * the menu item or its custom action view opens NotificationsActivity. The presenter is a
 * DashboardFragment, whose current fragment also receives refreshData calls.
 */
package com.tallevan.sehatkahani.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.activities.NotificationsActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.responses.NotificationListResponse;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.DashboardFragment;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;
import com.tenpearls.android.entities.ErrorResponse;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class NotificationsFragment extends BaseFragment {

    /**
     * Null until the options menu is built, and updateBadgeVisibility does nothing while it is
     * null.
     */
    private TextView badgeView;

    private void setupBadge(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.nav_notification);
        // The item uses a custom action view, so the item's own click handling is bypassed.
        View actionView = MenuItemCompat.getActionView(item);

        badgeView = actionView
                .findViewById(R.id.notification_badge);

        updateBadgeVisibility();

        // Forwards taps on the action view to onOptionsItemSelected, so they behave like menu item
        // clicks.
        actionView.setOnClickListener((view) -> onOptionsItemSelected(item));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_notification, menu);
        setupBadge(menu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered after the base teardown, matching the registration in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(notificationReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_notification:

                if (getBaseActivity() != null) {
                    final Intent notificationsIntent = new Intent(getBaseActivity(), NotificationsActivity.class);
                    getBaseActivity().startActivity(notificationsIntent);
                }

                // Consumes the event even when no activity is attached to start from.
                return true;
            default:
                return false;
        }
    }

    @Override
    protected BaseScreen createPresenter(BaseView screen) {
        return new DashboardFragment(screen);
    }

    /**
     * After its own refresh, forwards the refresh to the presenter's current fragment, which must
     * be a BaseFragment; before the pager has made its first page (the first resume) there is none.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        if (((DashboardFragment) presenter).getCurrentFragment() != null) ((BaseFragment) ((DashboardFragment) presenter).getCurrentFragment()).refreshData();
    }

    /**
     * Fetches the first 20 notifications of the given page. An unread count above zero marks the
     * session unread and shows the badge. Zero leaves the stored flag untouched.
     */
    public void loadNotifications(final int currentPage) {
        ((ServiceFactory) service).getNotificationService()
                .getNotifications(20, currentPage)
                .enqueue(new ServiceCallback<NotificationListResponse>(this) {
                    @Override
                    protected void onSuccess(NotificationListResponse response, int statusCode) {
                        if (response.getUnreadCount() > 0) {
                            SessionPreferences.getInstance().setRead(false);

                            updateBadgeVisibility();
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }


    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateBadgeVisibility();
        }
    };

    /**
     * Shows the badge exactly when the stored flag says not read, and otherwise hides it.
     */
    public void updateBadgeVisibility() {
        if (badgeView != null) {
            if (!SessionPreferences.getInstance().isRead()) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu and sets the title from arguments before registering the
        // unread-count receiver.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (getBaseActivity() != null
                && getBaseActivity().getSupportActionBar() != null && bundle != null &&
                bundle.containsKey("title")) {
            getBaseActivity().getSupportActionBar().setTitle(bundle.getString("title"));
        }
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(notificationReceiver,
                new IntentFilter("unreadCountUpdated"));
    }

}
