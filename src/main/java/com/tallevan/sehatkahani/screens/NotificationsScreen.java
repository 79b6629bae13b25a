/*
 * Lists notifications for a NotificationsActivity host one page at a time, with pull-to-refresh.
 * onPrepare builds the list, asks the host to mark all notifications read and requests offset 0.
 * Every page comes back through onNotificationsLoaded: offset 0 replaces the rows, any other
 * offset appends, and an empty first page shows the not-found text. The scroll listener asks for
 * later pages only when the host's canGoBack returns true. The swipe listener clears the rows and
 * asks for offset 0 again.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallevan.sehatkahani.activities.NotificationsActivity;
import com.tallevan.sehatkahani.adapters.NotificationAdapter;
import com.tallevan.sehatkahani.entities.responses.NotificationListResponse;
import com.tallevan.sehatkahani.listeners.EndlessRecyclerViewScrollListener;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.util.CollectionUtils;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class NotificationsScreen extends BaseFragment {

    private RecyclerView notificationsList;
    /**
     * Given to the adapter at construction; the screen afterwards changes it in place and calls
     * notifyDataSetChanged rather than handing over a new list.
     */
    private List<Object> notifications;
    private NotificationAdapter notificationsAdapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    LinearLayoutManager layoutManager;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by a swipe refresh and cleared when any response arrives, so repeated swipes during a
     * load are ignored.
     */
    private boolean isLoading = false;

    public NotificationsScreen(BaseView host) {
        super(host);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_notifications_activity;
    }

    private NotificationsActivity getNotificationsActivity() {
        if (host instanceof NotificationsActivity) {
            return (NotificationsActivity) this.host;
        } else {
            return null;
        }
    }

    private void setupList() {
        notifications = new ArrayList<>();
        refreshLayout = (SwipeRefreshLayout) findView(R.id.srlNotifications);
        notificationsList = (RecyclerView) findView(R.id.rvNotifications);
        emptyView = (TextView) findView(R.id.tvNotFound);
        layoutManager = new LinearLayoutManager(getHostActivity());
        notificationsList.setLayoutManager(layoutManager);
        notificationsAdapter = new NotificationAdapter(notifications);
        notificationsList.setAdapter(notificationsAdapter);
    }

    /**
     * Posting defers the reset and notify until after the current layout pass, since RecyclerView
     * rejects adapter changes while it computes layout.
     */
    private void refreshAdapterDelayed() {
        new Handler().post(() -> {
            notificationsAdapter.setLoading(false);
            notificationsAdapter.notifyDataSetChanged();
        });
    }

    private void setupPagination() {
        notificationsList.addOnScrollListener(scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public boolean onLoadMore(int page) {
                if (getNotificationsActivity().canGoBack()) {
                    notificationsAdapter.setLoading(true);
                    // Both branches turn the loading state back off and notify on a later pass;
                    // the choice only picks between a new Handler and the RecyclerView's own
                    // queue.
                    if (notificationsList.isComputingLayout()) {
                        refreshAdapterDelayed();
                    } else {
                        notificationsList.post(() -> {
                            notificationsAdapter.setLoading(false);
                            notificationsAdapter.notifyDataSetChanged();
                        });
                    }
                    if (getNotificationsActivity() != null) {
                        // The offset is one less than the adapter count. If the adapter reports 20
                        // notifications plus one extra row, the next request starts at 20.
                        getNotificationsActivity().loadNotifications(notificationsAdapter.getItemCount() - 1);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void showEmptyState() {
        notificationsList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void onNotificationsLoaded(NotificationListResponse responseData) {
        refreshLayout.setRefreshing(isLoading = false);
        if (responseData != null) {
            // Only an empty page at offset 0 shows the empty state. An empty later page falls
            // through and appends nothing, keeping the rows already shown.
            if (CollectionUtils.isCollectionEmpty(responseData.getNotificationDataArrayList()) && responseData.getOffset() == 0) {
                showEmptyState();
            } else {
                notificationsList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // Offset 0 is a fresh first page, so the old rows and the scroll listener's paging
                // state are reset before the new rows are added.
                if (responseData.getOffset() == 0) {
                    scrollListener.resetState();
                    notifications.clear();
                }
                notifications.addAll(responseData.getNotificationDataArrayList());
                notificationsAdapter.notifyDataSetChanged();
            }
        }
        // Runs for a null response too, so progress does not stay up after a reply.
        hideProgress();
    }

    @Override
    protected void onPrepare() {
        setupList();
        ((NotificationsActivity) host).markAllRead();
        ((NotificationsActivity) host).loadNotifications(0);
    }

    @Override
    protected void onLoadContent() {
        refreshLayout.setOnRefreshListener(() -> {
            if (!isLoading) {
                isLoading = true;
                notifications.clear();
                notificationsAdapter.notifyDataSetChanged();
                if (getNotificationsActivity() != null) {
                    // After the clear the list size is 0, so this asks for the first page and the
                    // response then replaces the rows.
                    getNotificationsActivity().loadNotifications(notifications.size());
                }
                hideProgress();
            }
        });
        setupPagination();
    }
}
