/*
 * Main forum question list inside ForumFragment. It switches between all questions and the user's
 * own queries, and it can be filtered by speciality chosen in LookupsListActivity under request
 * code 69. It also offers pull-to-refresh and endless paging. Loads go through the host, either
 * loadAllQuestions(offset, mine) or loadQuestionsByCategory(offset, id), and the host hands
 * results back through displayQuestions. The mode state is split across several places: filtered
 * drives which menu items show, selectedLookup holds the active speciality, and the my-queries
 * item's checked state is the "mine" flag. Tapping a row opens ForumParticularActivity for that
 * category.
 */
package com.tallevan.sehatkahani.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallevan.sehatkahani.activities.ForumParticularActivity;
import com.tallevan.sehatkahani.activities.LookupsListActivity;
import com.tallevan.sehatkahani.adapters.ForumQuestionAdapter;
import com.tallevan.sehatkahani.callbacks.FilterBoxProvider;
import com.tallevan.sehatkahani.components.FilterBoxView;
import com.tallevan.sehatkahani.entities.models.ForumQuestionsData;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.fragments.ForumFragment;
import com.tallevan.sehatkahani.listeners.EndlessRecyclerViewScrollListener;
import com.tallevan.sehatkahani.listeners.ForumItemListener;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class ForumListFragment extends BaseFragment implements ForumItemListener {
    private RecyclerView recyclerView;
    private ForumQuestionAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private TextView emptyView;
    private List<ForumQuestionsData> questions;
    private boolean loading = false;
    private EndlessRecyclerViewScrollListener scrollListener;
    private MenuItem searchItem;
    private MenuItem cancelItem;
    private MenuItem myQueriesItem;
    private FilterBoxView filterBox;
    /**
     * Holds the active speciality filter, or null when unfiltered. onResume uses it to choose
     * between the category load and the all-questions load.
     */
    private LookupData selectedLookup;
    /**
     * Built once in setupViews and reused by the search menu item and by taps on the filter box
     * title.
     */
    private Intent lookupIntent;
    /**
     * Kept across menu rebuilds. onCreateOptionsMenu reads it to show only the cancel item while a
     * filter is applied.
     */
    private boolean filtered = false;

    public ForumListFragment(BaseView fragment) {
        super(fragment);
    }

    private void setupViews() {
        questions = new ArrayList<>();
        recyclerView = findView(R.id.recyclerViewForum);
        refreshLayout = findView(R.id.refreshLayout);
        emptyView = findView(R.id.empty_view);
        layoutManager = new LinearLayoutManager(getHostActivity());
        adapter = new ForumQuestionAdapter(questions, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        lookupIntent = new Intent(getHostActivity(), LookupsListActivity.class);
        lookupIntent.putExtra("extraTitle", getString2(R.string.specialization));
        // These extras give the lookup picker its screen title and the kind of lookup list to
        // show.
        lookupIntent.putExtra("extraLookupType", "speciality");
    }

    /**
     * Clears any filter, then sets search visibility from the old checked state before flipping
     * it. Unchecked becomes checked with search hidden, and checked becomes unchecked with search
     * shown. So search is offered only in all-questions mode.
     */
    private void toggleMyQueries() {
        selectedLookup = null;
        searchItem.setVisible(myQueriesItem.isChecked());
        myQueriesItem.setChecked(!myQueriesItem.isChecked());
    }

    /**
     * Does nothing unless the host activity has a support action bar. It switches the filter box
     * to drop-down mode showing the chosen title and blanks the bar title. invalidateOptionsMenu
     * rebuilds the menu, which, with filtered now true, hides search and my-queries and shows
     * cancel.
     */
    private void showFilter(String title) {
        if (getHostActivity() != null && getHostActivity().getSupportActionBar() != null) {
            filtered = true;
            filterBox.setType("typeDropDown");
            filterBox.setTitle(title);
            getHostActivity().getSupportActionBar().setTitle(null);
            getHostActivity().invalidateOptionsMenu();
        }
    }

    /**
     * new Handler() posts to the calling thread's looper, so the adapter is refreshed outside the
     * current RecyclerView layout pass.
     */
    private void notifyAdapterLater() {
        Handler handler = new Handler();
        handler.post(() -> {
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Returns to the unfiltered state by setting item visibility directly, without rebuilding the
     * menu. The filter box goes back to a plain title showing the forum label.
     */
    private void resetFilter() {
        filtered = false;
        selectedLookup = null;
        searchItem.setVisible(true);
        myQueriesItem.setVisible(true);
        cancelItem.setVisible(false);
        filterBox.setType("typeTitle");
        filterBox.setTitle(getString2(R.string.menu_forum));
    }

    private void setupPaging() {
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public boolean onLoadMore(int page) {
                // Paging always calls loadAllQuestions and passes the current my-queries flag. It
                // returns false, requesting nothing, once the host reports no more data.
                if (((ForumFragment) host).hasMoreData()) {
                    adapter.setLoading(true);
                    if (recyclerView.isComputingLayout()) {
                        notifyAdapterLater();
                    } else {
                        recyclerView.post(() -> {
                            adapter.setLoading(false);
                            adapter.notifyDataSetChanged();
                        });
                    }
                    ((ForumFragment) host).loadAllQuestions(adapter.getItemCount() - 1, myQueriesItem.isChecked());
                    return true;
                } else {
                    return false;
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 69 is the request code used whenever the lookup picker is launched. On success, the
        // picked lookup's text becomes the filter title and the first page for its id is loaded.
        if (requestCode == 69 && resultCode == Activity.RESULT_OK) {
            selectedLookup = (LookupData) data.getParcelableExtra("extraLookupData");
            showFilter(selectedLookup.toString());
            showProgress();
            ((ForumFragment) host).loadQuestionsByCategory(0, selectedLookup.getId());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_search, menu);
        // The items are kept in fields that the toggle, filter and refresh code use later, so
        // those paths depend on this menu having been created.
        searchItem = menu.findItem(R.id.action_search);
        myQueriesItem = menu.findItem(R.id.action_my_queries);
        cancelItem = menu.findItem(R.id.action_cancel);
        // filtered decides which set is visible: search and my-queries when unfiltered, cancel
        // when filtered.
        searchItem.setVisible(!filtered);
        myQueriesItem.setVisible(!filtered);
        cancelItem.setVisible(filtered);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (host != null) {
            switch (item.getItemId()) {
                case R.id.action_cancel:
                    // After resetting the filter, the first page is reloaded in the current
                    // my-queries mode. This case breaks out and reaches the final return false,
                    // unlike the other handled items.
                    resetFilter();
                    showProgress();
                    ((ForumFragment) host).loadAllQuestions(0, myQueriesItem.isChecked());
                    break;
                case R.id.action_my_queries:
                    // Toggles first, so the reload below uses the new checked state.
                    toggleMyQueries();
                    showProgress();
                    ((ForumFragment) host).loadAllQuestions(0, myQueriesItem.isChecked());
                    return true;
                case R.id.action_search:
                    ((ForumFragment) host).startActivityForResult(lookupIntent, 69);
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        // Reached when host is null, and also after the cancel case.
        return false;
    }

    public void displayQuestions(List<ForumQuestionsData> questionsData) {
        // The empty view is shown only for an empty first page (offset 0). Empty later pages keep
        // the current rows.
        if (questionsData.isEmpty() && ((ForumFragment) host).getForumQuestions().getOffset() == 0) {
            showEmptyView();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        refreshLayout.setRefreshing(false);
        loading = false;
        if (questionsData != null) {
            // Offset 0 means a fresh load, so the paging state is reset and the list is replaced.
            // Any other offset appends.
            if (((ForumFragment) host).getForumQuestions().getOffset() == 0) {
                scrollListener.resetState();
                questions.clear();
            }
            questions.addAll(questionsData);
            adapter.notifyDataSetChanged();
        }
        hideProgress();
    }

    @Override
    public void onForumItemAction(Integer categoryId, String name, int position) {
        // Acts only when host and categoryId are present. It passes the category name, its id and
        // the current my-queries mode to the category screen.
        if (host != null && categoryId != null) {
            Intent intent = new Intent(getHostActivity(), ForumParticularActivity.class);
            intent.putExtra("selectedCategory", name);
            intent.putExtra("selectedCategoryId", categoryId);
            intent.putExtra("myQueries", myQueriesItem.isChecked());
            getHostActivity().startActivity(intent);
        }
    }

    @Override
    protected void onPrepare() {
        setupViews();
        ((ForumFragment) host).loadAllQuestions(0, false);
    }

    @Override
    protected void onAfterToolbar() {
        if (getHostActivity() != null) {
            // The filter box comes from the host activity's presenter, and only when that
            // presenter is a FilterBoxProvider. Without one, the title click and type setup are
            // skipped.
            if (getHostActivity().presenter instanceof FilterBoxProvider) {
                filterBox = ((FilterBoxProvider) getHostActivity().presenter).getFilterBox();
            }
            if (filterBox != null) {
                filterBox.setOnTitleClickListener(v -> ((ForumFragment) host).startActivityForResult(lookupIntent, 69));
                if (host instanceof com.tallevan.sehatkahani.fragments.base.BaseFragment) {
                    Bundle args = ((com.tallevan.sehatkahani.fragments.base.BaseFragment) host).getArguments();
                    if (args != null) {
                        // The initial box type comes from the host fragment's arguments and falls
                        // back to drop-down when the key is missing. Nothing is set when there are
                        // no arguments.
                        filterBox.setType(args.getString("extraFilterType", "typeDropDown"));
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until the options menu has been created. After that, every resume reloads the
        // first page in the current mode, filtered or not.
        if (myQueriesItem != null) {
            if (selectedLookup == null) {
                ((ForumFragment) host).loadAllQuestions(0, myQueriesItem.isChecked());
            } else {
                ((ForumFragment) host).loadQuestionsByCategory(0, selectedLookup.getId());
            }
        }
    }

    @Override
    protected void onLoadContent() {
        refreshLayout.setOnRefreshListener(() -> {
            if (!loading) {
                loading = true;
                questions.clear();
                adapter.notifyDataSetChanged();
                // A visible cancel item stands for an active speciality filter, so the refresh
                // reloads that category instead of all questions.
                if (cancelItem.isVisible()) {
                    ((ForumFragment) host).loadQuestionsByCategory(0, selectedLookup.getId());
                } else {
                    ((ForumFragment) host).loadAllQuestions(0, myQueriesItem.isChecked());
                }
            }
        });
        // Paging needs the layout manager created in setupViews during onPrepare.
        setupPaging();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.layout_forum_fragment;
    }
}
