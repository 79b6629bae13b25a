/*
 * Lists the questions of one forum category in pages of 20 and handles adding, editing and
 * deleting them. The category name, the category ID and the my-queries filter come from the intent
 * extras in createPresenter. Every change reloads page 0 through loadQuestions, which stores the
 * latest response and hands its questions to the ForumCategoryFragment presenter. Opening a
 * question starts ForumParticularThreadActivity with request code 1, and onActivityResult uses the
 * remembered row position either to update that row's discussion count or to reload the list.
 */
package com.tallevan.sehatkahani.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.callbacks.CompletionListener;
import com.tallevan.sehatkahani.callbacks.ForumQuestionListener;
import com.tallevan.sehatkahani.entities.models.ForumCategoryQuestionsData;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;
import com.tallevan.sehatkahani.entities.responses.ForumCategoryQuestionsResponse;
import com.tallevan.sehatkahani.listeners.ForumCategoryListener;
import com.tallevan.sehatkahani.screens.AddForumQuestionFragment;
import com.tallevan.sehatkahani.screens.ForumCategoryFragment;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.input.ForumQuestionInput;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import com.tallevan.sehatkahani.service.ServiceCallback;
import app.ui.base.BaseScreen;
import app.view.BaseView;

public class ForumParticularActivity extends BaseActivity implements ForumQuestionListener, ForumCategoryListener {

    private String categoryName;
    private Integer categoryId;
    /**
     * Latest page response; null until the first successful loadQuestions, and replaced by every
     * later load.
     */
    private ForumCategoryQuestionsResponse categoryQuestionsResponse;


    private MenuItem myQueriesMenuItem;
    /**
     * When true, requests ask only for the user's own questions; toggled from the options menu.
     */
    private boolean myQueriesOnly;

    /**
     * Row index of the thread opened last, read back in onActivityResult to update that row.
     */
    private int selectedPosition;

    /**
     * Lets callers pass a null listener.
     */
    private void notifyCompletion(CompletionListener completionListener) {
        if (completionListener != null) {
            completionListener.onComplete();
        }
    }

    /**
     * The listener is notified on both success and failure, so the caller's dialog or progress
     * always gets to finish; success also reloads page 0 so the new question appears.
     */
    @Override
    public void submitForumQuestion(ForumQuestionInput forumQuestionInput, CompletionListener forumQuestionCompletionListener) {
        ((ServiceFactory) initializer).getForumService().addCategoryQuestion(forumQuestionInput.getType(), forumQuestionInput.getQuestion(), categoryId).enqueue(new ServiceCallback<Void>(this) {
            @Override
            protected void onSuccess(Void dataResponse, int code) {
                ForumParticularActivity.this.notifyCompletion(forumQuestionCompletionListener);
                ForumParticularActivity.this.loadQuestions(0);
            }

            @Override
            protected void onFailure(ErrorResponse error, int code) {
                ForumParticularActivity.this.showError(error.getMessage(), code);
                ForumParticularActivity.this.notifyCompletion(forumQuestionCompletionListener);
            }
        });
    }

    /**
     * Deletes by ID with the thread type string; failure shows the error and calls onDetach, while
     * success sets a deleted message as the title and reloads page 0.
     */
    public void deleteQuestion(Integer id) {
        ((ServiceFactory) initializer).getForumService().deleteQuestion(id, getString(R.string.thread)).enqueue(new ServiceCallback<BaseResponse>(this) {

            @Override
            protected void onFailure(ErrorResponse error, int code) {
                ForumParticularActivity.this.showError(error.getMessage(), code);
                ForumParticularActivity.this.onDetach();
            }

            @Override
            protected void onSuccess(BaseResponse dataResponse, int code) {

                ForumParticularActivity.this.setScreenTitle(ForumParticularActivity.this.getString(R.string.msg_question_deleted));
                ForumParticularActivity.this.loadQuestions(0);
            }

        });
    }

    @Override
    public void onCategoryOpened(Integer id) {
        // Despite its name, this handler deletes the question with the given ID, calling
        // onPresenterReady before the request.
        onPresenterReady();
        deleteQuestion(id);
    }


    @Override
    public void onQuestionsLoaded(ForumCategoryQuestionsData data) {
        // Opens the edit dialog prefilled with the chosen question, with the question string as
        // type and the edit string as displayName.
        Bundle bundle = new Bundle();
        bundle.putString("type", getString(R.string.question));
        bundle.putString("displayName", getString(R.string.edit));
        bundle.putParcelable("keySelectedObj", data);
        showQuestionDialog(new AddForumQuestionFragment(), bundle);
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    /**
     * Requires a completed loadQuestions, since it reads the stored response.
     */
    public boolean hasMoreQuestions() {
        return categoryQuestionsResponse.hasMoreData();
    }


    /**
     * Fetches one page of 20 questions for categoryId, filtered by myQueriesOnly; pageIndex 0 is
     * the first page, which every add, edit, delete and filter change requests.
     */
    public void loadQuestions(int pageIndex) {
        onPresenterReady();
        ((ServiceFactory) initializer).getForumService().getCategoryQuestionsById(categoryId, 20, pageIndex, myQueriesOnly).enqueue(new ServiceCallback<ForumCategoryQuestionsResponse>(this) {
            @Override
            protected void onSuccess(ForumCategoryQuestionsResponse dataResponse, int code) {
                ForumParticularActivity.this.categoryQuestionsResponse = dataResponse;
                // loadPageSizeTotal runs on the stored response before the questions are
                // displayed, so hasMoreQuestions reads the values from this page.
                ForumParticularActivity.this.categoryQuestionsResponse.loadPageSizeTotal();
                ((ForumCategoryFragment) ForumParticularActivity.this.presenter).displayQuestions(ForumParticularActivity.this.categoryQuestionsResponse.getCategoryQuestions());
            }

            @Override
            protected void onFailure(ErrorResponse error, int code) {

                ForumParticularActivity.this.showError(error.getMessage(), code);
            }
        });
    }


    public ForumCategoryQuestionsResponse getCategoryQuestionsResponse() {
        return categoryQuestionsResponse;
    }

    /**
     * newFragment must be an AddForumQuestionFragment, because it is cast before setPresenter is called
     * with this activity.
     */
    public void showQuestionDialog(DialogFragment newFragment, Bundle data) {
        getBaseActivity();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (data != null) {
            newFragment.setArguments(data);
        }

        getBaseActivity();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("addQuestionDialog");

        ((AddForumQuestionFragment) newFragment).setPresenter(this);

        // Any fragment already under the addQuestionDialog tag is removed in ft before show is
        // called with that same tag.
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        newFragment.show(ft, "addQuestionDialog");
    }

    /**
     * Same flow as submitForumQuestion, but sends the edited question's ID, type and text.
     */
    @Override
    public void updateForumQuestion(ForumQuestionInput input, CompletionListener completionListener) {
        ((ServiceFactory) initializer).getForumService()
                .updateCategoryQuestion(input.getId(), input.getType(), input.getQuestion())
                .enqueue(new ServiceCallback<Void>(this) {
                    @Override
                    protected void onSuccess(Void s, int code) {
                        ForumParticularActivity.this.notifyCompletion(completionListener);
                        ForumParticularActivity.this.loadQuestions(0);
                    }

                    @Override
                    protected void onFailure(ErrorResponse error, int code) {
                        ForumParticularActivity.this.showError(error.getMessage(), code);
                        ForumParticularActivity.this.notifyCompletion(completionListener);
                    }
                });

    }

    @Override
    public String getScreenName() {
        // Falls back to N/A when the selectedCategory extra was absent.
        return this.categoryName != null ? categoryName : "N/A";
    }

    @Override
    public void onCategoryAction(Integer threadId, String categoryTitle, int position) {
        // A null threadId opens nothing and leaves selectedPosition unchanged.
        if (threadId != null) {
            this.selectedPosition = position;
            getBaseActivity();
            Intent intent = new Intent(this, ForumParticularThreadActivity.class);
            intent.putExtra("selectedCategory", getCategoryName());
            intent.putExtra("threadId", threadId);
            getBaseActivity();
            // Request code 1 is matched in onActivityResult.
            startActivityForResult(intent, 1);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The thread screen returns RESULT_OK on back press, so a total of 5, for example, sets
        // the row at selectedPosition to 5 discussions before the adapter is notified. A thread
        // deleted there closes through finish without a result, which arrives as canceled and
        // reloads page 0.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                ForumCategoryQuestionsData model = ((ForumCategoryFragment) presenter).getQuestions().get(selectedPosition);
                // Reads the count under the discussion string key, defaulting to 0 when the thread
                // screen sent no total.
                model.setDiscussionCount(data.getIntExtra(getString(R.string.discussion), 0));
                ((ForumCategoryFragment) presenter).getAdapter().notifyDataSetChanged();
            } else
                loadQuestions(0);
        }
    }

    @Override
    public boolean isAutoRefresh() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The shared search menu is reused with its search item hidden, leaving the my-queries
        // toggle.
        searchItem.setVisible(false);

        myQueriesMenuItem = menu.findItem(R.id.action_my_queries);
        // The check state mirrors the filter read from the intent.
        myQueriesMenuItem.setChecked(myQueriesOnly);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_my_queries) {
            // The new state is the inverse of the current check, so an unchecked item turns the
            // filter on, and the list restarts at page 0 under it.
            myQueriesOnly = !myQueriesMenuItem.isChecked();
            myQueriesMenuItem.setChecked(myQueriesOnly);

            loadQuestions(0);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        // Extras are read here so that categoryId and the filter are set before any request; a
        // missing selectedCategoryId reads as 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            categoryName = bundle.getString("selectedCategory");
            categoryId = bundle.getInt("selectedCategoryId");
            myQueriesOnly = bundle.getBoolean("myQueries");
        }
        return new ForumCategoryFragment(baseView, this);
    }
}
