/*
 * Shows one forum question thread with its answers in pages of 20, and lets the user answer,
 * delete answers or delete the thread. createPresenter reads the category name and thread ID from
 * the extras. loadThread stores the latest response and passes it to the ForumThreadFragment
 * presenter, and each answer added or deleted reloads page 0. On back press the thread's total is
 * returned to ForumParticularActivity as an extra with RESULT_OK.
 */
package com.tallevan.sehatkahani.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;
import com.tallevan.sehatkahani.entities.responses.ForumQuestionThreadResponse;
import com.tallevan.sehatkahani.screens.AddForumQuestionFragment2;
import com.tallevan.sehatkahani.screens.ForumThreadFragment;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import com.tallevan.sehatkahani.service.ServiceCallback;
import app.ui.base.BaseScreen;
import app.view.BaseView;

public class ForumParticularThreadActivity extends BaseActivity {

    private String categoryName;
    private Integer threadId;
    /**
     * Latest thread page; null until loadThread succeeds.
     */
    private ForumQuestionThreadResponse threadResponse;

    /**
     * On success the thread reloads from page 0 before the fragment's onAnswerSent runs; failure
     * passes only the message to onAnswerError, without a status code.
     */
    public void addAnswer(String answer, String type) {
        ServiceFactory serviceFactory = (ServiceFactory) initializer;
        serviceFactory.getForumService().addForumAnswer(type, answer, threadId).enqueue(new ServiceCallback<Void>(this) {
            @Override
            protected void onSuccess(Void dataResponse, int code) {

                ForumParticularThreadActivity.this.loadThread(0);

                ((ForumThreadFragment) ForumParticularThreadActivity.this.presenter).onAnswerSent();

            }

            @Override
            protected void onFailure(ErrorResponse error, int code) {
                ((ForumThreadFragment) ForumParticularThreadActivity.this.presenter).onAnswerError(error.getMessage());
            }

        });
    }

    /**
     * One delete call handles both kinds; the title message names a question when type equals the
     * thread string and an answer otherwise.
     */
    public void deleteThreadOrAnswer(Integer id, String type) {
        ServiceFactory initializer = (ServiceFactory) this.initializer;
        initializer.getForumService().deleteQuestion(id, type).enqueue(new ServiceCallback<BaseResponse>(this) {

            @Override
            protected void onFailure(ErrorResponse error, int code) {
                ForumParticularThreadActivity.this.showError(error.getMessage(), code);
            }

            @Override
            protected void onSuccess(BaseResponse dataResponse, int code) {
                ForumParticularThreadActivity activity = ForumParticularThreadActivity.this;

                activity.setScreenTitle(String.format(activity.getString(R.string.msg_delete), type.equals(activity.getString(R.string.thread)) ? activity.getString(R.string.question) : activity.getString(R.string.answer)));

                // Deleting the thread closes this screen with finish, skipping onBackPressed, so
                // no RESULT_OK or total is returned; deleting an answer reloads page 0.
                if (type.equals(activity.getString(R.string.thread))) {
                    activity.finish();
                } else {
                    activity.loadThread(0);
                }

            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Despite its name, it only returns the stored thread response, which is null before the first
     * successful load.
     */
    public ForumQuestionThreadResponse logoutUser() {
        return threadResponse;
    }


    public ServiceFactory getServiceFactory() {
        return (ServiceFactory) this.initializer;
    }

    // Load the thread data
    public void loadThread(int pageIndex) {
        // onPresenterReady precedes the request, and only the failure path calls onDetach here.
        onPresenterReady();
        ServiceFactory initializer = (ServiceFactory) this.initializer;
        initializer.getForumService().getQuestionThread(threadId, 20, pageIndex).enqueue(new ServiceCallback<ForumQuestionThreadResponse>(this) {
            @Override
            protected void onSuccess(ForumQuestionThreadResponse dataResponse, int code) {


                ForumParticularThreadActivity.this.threadResponse = dataResponse;
                ForumParticularThreadActivity.this.threadResponse.loadPageSizeTotal();

                // When the controller's action bar is non-null, the value of the first speciality
                // lookup detail becomes its title before the thread is shown.
                if (((ForumParticularThreadActivity) controller).getSupportActionBar() != null) {
                    ((ForumParticularThreadActivity) controller).getSupportActionBar().setTitle(dataResponse.getData().getSpeciality().getLookupDetails()[0].getValue());
                }

                ((ForumThreadFragment) ForumParticularThreadActivity.this.presenter).showThread(ForumParticularThreadActivity.this.threadResponse);

            }

            @Override
            protected void onFailure(ErrorResponse error, int code) {

                ForumParticularThreadActivity.this.onDetach();
                ForumParticularThreadActivity.this.showError(error.getMessage(), code);
            }

        });
    }


    /**
     * Requires a completed loadThread, since it reads the stored response.
     */
    public boolean hasMoreAnswers() {
        return threadResponse.hasMoreData();
    }

    /**
     * Mirrors ForumParticularActivity.showQuestionDialog, but newFragment must be an
     * AddForumQuestionFragment2 and setForumService receives the ForumThreadFragment presenter.
     */
    public void showAddQuestionDialog(DialogFragment newFragment, Bundle data) {
        getBaseActivity();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (data != null) {
            newFragment.setArguments(data);
        }

        getBaseActivity();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("addQuestionDialog");

        ((AddForumQuestionFragment2) newFragment).setForumService((ForumThreadFragment) presenter);

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        newFragment.show(ft, "addQuestionDialog");
    }

    @Override
    public void onBackPressed() {

        // The total is written into the launching intent under the discussion string key, which
        // the parent reads on RESULT_OK; before any load the extra is left out and the parent
        // reads 0.
        Intent intent = getIntent();
        if (threadResponse != null) {
            intent.putExtra(getString(R.string.discussion), threadResponse.getTotal());
        }

        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        // A missing threadId extra reads as 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            categoryName = bundle.getString("selectedCategory");
            threadId = bundle.getInt("threadId");
        }
        return new ForumThreadFragment(baseView);
    }

    @Override
    public String getScreenName() {
        // Empty title when no category name was passed.
        return this.categoryName != null ? categoryName : "";
    }

    @Override
    public boolean isAutoRefresh() {
        return true;
    }
}
