package com.tallevan.sehatkahani.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Scroll listener of paged lists: asks for the next page when the list is scrolled near its last
 * item. onLoadMore returns whether a load was started; no further page is asked for until the list
 * has grown (or resetState is called, e.g. after a refresh). While the given refresh layout is
 * refreshing, no page is asked for.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private final SwipeRefreshLayout refreshLayout;

    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = false;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this(layoutManager, null);
    }

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager, SwipeRefreshLayout refreshLayout) {
        this.layoutManager = layoutManager;
        this.refreshLayout = refreshLayout;
    }

    /**
     * Loads the next page.
     *
     * @return true when a load was started
     */
    public abstract boolean onLoadMore(int page);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = false;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD >= totalItemCount) {
            previousTotalItemCount = totalItemCount;
            loading = onLoadMore(currentPage + 1);
            if (loading) {
                currentPage++;
            }
        }
    }

    public void resetState() {
        currentPage = 0;
        previousTotalItemCount = 0;
        loading = false;
    }
}
