/*
 * Lists the questions of one forum category inside ForumParticularActivity and supports
 * pull-to-refresh, endless-scroll paging and adding a question. Loading always goes through the
 * host: this fragment calls loadQuestions with an offset, and the host passes the results back
 * through displayQuestions. The questions list is shared by reference with the adapter. A result
 * at offset 0 replaces its contents, and any other offset appends to it. onPrepare builds the
 * views and requests the first page. onLoadContent later wires the button, refresh and paging
 * listeners, and displayQuestions relies on the scroll listener created there.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallevan.sehatkahani.activities.ForumParticularActivity;
import com.tallevan.sehatkahani.adapters.ForumDetailAdapter;
import com.tallevan.sehatkahani.entities.models.ForumCategoryQuestionsData;
import com.tallevan.sehatkahani.listeners.EndlessRecyclerViewScrollListener;
import com.tallevan.sehatkahani.listeners.ForumCategoryListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class ForumCategoryFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ForumDetailAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private FloatingActionButton addButton;
    private TextView emptyView;
    /**
     * This same list instance is given to the adapter, so it is only changed in place and is
     * always followed by a notify call.
     */
    private List<ForumCategoryQuestionsData> questions;
    /**
     * Set when a pull-to-refresh starts and cleared in displayQuestions. It stops repeated pulls
     * from firing overlapping reloads.
     */
    private boolean loading = false;
    private EndlessRecyclerViewScrollListener scrollListener;
    private ForumCategoryListener categoryListener;

    public ForumCategoryFragment(BaseView fragment, ForumCategoryListener categoryListener) {
        super(fragment);
        this.categoryListener = categoryListener;
    }

    private void setupViews() {
        questions = new ArrayList<>();
        recyclerView = findView(R.id.recyclerViewForumQuestions);
        refreshLayout = findView(R.id.refreshLayout);
        addButton = findView(R.id.fab);
        emptyView = findView(R.id.empty_view);
        layoutManager = new LinearLayoutManager(getHostActivity());
        // Every use of host in this class casts it to ForumParticularActivity, which supplies the
        // category name and id here and answers the load calls.
        adapter = new ForumDetailAdapter(questions, ((ForumParticularActivity) host).getCategoryName(), ((ForumParticularActivity) host).getCategoryId(), categoryListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * new Handler() binds to the calling thread's looper, so the refresh runs on a later turn
     * instead of while RecyclerView is computing layout, where notifying the adapter is not
     * allowed.
     */
    private void notifyAdapterLater() {
        Handler handler = new Handler();
        handler.post(() -> {
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
        });
    }

    private void setupPaging() {
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public boolean onLoadMore(int page) {
                // Returns true only when the host reports more questions and a page request has
                // been sent. Otherwise it returns false and requests nothing.
                if (((ForumParticularActivity) host).hasMoreQuestions()) {
                    // The loading flag is switched on and then cleared by a posted task that
                    // refreshes the adapter. Which posting route is used depends on whether a
                    // layout pass is running right now.
                    adapter.setLoading(true);
                    if (recyclerView.isComputingLayout()) {
                        notifyAdapterLater();
                    } else {
                        recyclerView.post(() -> {
                            adapter.setLoading(false);
                            adapter.notifyDataSetChanged();
                        });
                    }
                    ((ForumParticularActivity) host).loadQuestions(adapter.getItemCount()-1);
                    return true;
                } else {
                    return false;
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    public ForumDetailAdapter getAdapter() {
        return adapter;
    }

    public List<ForumCategoryQuestionsData> getQuestions() {
        return questions;
    }

    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void displayQuestions(List<ForumCategoryQuestionsData> questionsData) {
        // The empty view appears only when the first page (offset 0) comes back empty. An empty
        // later page keeps the rows already shown.
        if (questionsData.isEmpty() && ((ForumParticularActivity) host).getCategoryQuestionsResponse().getOffset() == 0) {
            showEmptyView();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        refreshLayout.setRefreshing(false);
        loading = false;
        if (questionsData != null) {
            // Offset 0 marks a fresh load, so the paging state is reset and the old rows are
            // dropped before the new ones are added. Later pages are appended.
            if (((ForumParticularActivity) host).getCategoryQuestionsResponse().getOffset() == 0) {
                scrollListener.resetState();
                questions.clear();
            }
            questions.addAll(questionsData);
            adapter.notifyDataSetChanged();
        }
        // The progress indicator is hidden for every result, empty or not.
        hideProgress();
    }

    @Override
    protected void onPrepare() {
        setupViews();
        ((ForumParticularActivity) host).loadQuestions(0);
    }

    @Override
    protected void onLoadContent() {
        // The button opens the add-question dialog through the host. The bundle tells the dialog
        // what kind of item it adds and what action label to show.
        addButton.setOnClickListener(v-> {
            Bundle bundle = new Bundle();
            bundle.putString("type",getString2(R.string.question));
            bundle.putString("displayName",getString2(R.string.add));
            ((ForumParticularActivity) host).showQuestionDialog(new AddForumQuestionFragment(),bundle);
        });
        refreshLayout.setOnRefreshListener(() -> {
            // The list is cleared at once and offset 0 is requested again. Further pulls are
            // ignored until displayQuestions resets loading.
            if (!loading) {
                loading = true;
                questions.clear();
                adapter.notifyDataSetChanged();
                ((ForumParticularActivity) host).loadQuestions(0);
                hideProgress();
            }
        });
        // Paging is attached here because the scroll listener needs the layout manager, which
        // setupViews creates during onPrepare.
        setupPaging();
    }

    @Override
    protected int getProgressBarId() {
        return R.id.layoutProgressBar;
    }

    @Override
    protected int getToolbarId() {
        return R.id.layoutToolbar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_forum_particular_category;
    }
}
