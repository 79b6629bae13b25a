/*
 * Fetches forum questions 20 per page, either across all categories or for one category id, stores
 * the latest response and passes its question list to a ForumListFragment presenter. Each
 * successful load replaces forumQuestions and calls loadPageSizeTotal on it before display, so
 * hasMoreData reflects the newest page. hasMoreData reads the stored response, so it needs at
 * least one successful load first.
 */
package com.tallevan.sehatkahani.fragments;

import android.os.Bundle;

import com.tallevan.sehatkahani.entities.responses.ForumQuestionsResponse;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.ForumListFragment;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tenpearls.android.entities.ErrorResponse;

import com.tallevan.sehatkahani.service.ServiceCallback;
import app.ui.base.BaseScreen;
import app.view.BaseView;

public class ForumFragment extends BaseFragment {

    /**
     * Holds only the most recent page's response, so earlier pages' paging data is replaced on
     * each load.
     */
    private ForumQuestionsResponse forumQuestions;

    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        return new ForumListFragment(baseView);
    }

    /**
     * Passes isRefresh through to the service call. Unlike the category load, it shows no progress
     * first.
     */
    public void loadAllQuestions(final int pageNumber, final boolean isRefresh) {
        ((ServiceFactory) service).getForumService()
                .getAllCategoryQuestions(20, pageNumber, isRefresh)
                .enqueue(new ServiceCallback<ForumQuestionsResponse>(this) {
                    @Override
                    protected void onSuccess(ForumQuestionsResponse response, int statusCode) {
                        ForumFragment.this.forumQuestions = response;
                        // Computes paging totals on the stored response before display, so a
                        // hasMoreData call after this reflects this page.
                        ForumFragment.this.forumQuestions.loadPageSizeTotal();
                        ((ForumListFragment) presenter).displayQuestions(ForumFragment.this.forumQuestions.getCategoryQuestions());
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    public void loadQuestionsByCategory(final int pageNumber, final long categoryId) {
        // Shows progress before the category request. Both callbacks then behave the same as in
        // the all-questions load.
        presenter.showProgress();
        ((ServiceFactory) service).getForumService()
                .getAllCategoryQuestionsById(20, pageNumber, categoryId)
                .enqueue(new ServiceCallback<ForumQuestionsResponse>(this) {
                    @Override
                    protected void onSuccess(ForumQuestionsResponse response, int statusCode) {
                        ForumFragment.this.forumQuestions = response;
                        ForumFragment.this.forumQuestions.loadPageSizeTotal();
                        ((ForumListFragment) presenter).displayQuestions(ForumFragment.this.forumQuestions.getCategoryQuestions());
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    public ForumQuestionsResponse getForumQuestions() {
        return forumQuestions;
    }

    /**
     * Delegates to the stored response, so it throws before any successful load has set
     * forumQuestions.
     */
    public boolean hasMoreData() {
        return forumQuestions.hasMoreData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Requires arguments and an action bar. A missing "title" key passes null as the title.
        if (getBaseActivity() != null &&
                getBaseActivity().getSupportActionBar() != null && getArguments() != null) {
            getBaseActivity().getSupportActionBar().setTitle(getArguments().getString("title"));
        }
    }
}
