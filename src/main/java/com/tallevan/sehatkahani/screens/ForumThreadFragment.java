/*
 * Shows one forum thread (the asker, the question, the answer count and a paged list of answers)
 * and lets the user post, edit or delete answers, and edit or delete their own question. Loading,
 * paging, posting and deleting are passed to the hosting ForumParticularThreadActivity. The host
 * reports back through showThread, onAnswerSent and onAnswerError. The offset that the host
 * returns from logoutUser() decides whether incoming discussions replace the list or are appended
 * to it. Edits go straight to the forum service, and each successful edit reloads the thread from
 * offset 0.
 */
package com.tallevan.sehatkahani.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallevan.sehatkahani.activities.ForumParticularThreadActivity;
import com.tallevan.sehatkahani.activities.PatientPublicProfileActivity;
import com.tallevan.sehatkahani.activities.PublicProfileActivity;
import com.tallevan.sehatkahani.adapters.ForumAnswerAdapter;
import com.tallevan.sehatkahani.callbacks.CompletionListener;
import com.tallevan.sehatkahani.callbacks.ForumReplyListener;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.PlaceHolderView;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.entities.models.SearchDoctorData;
import com.tallevan.sehatkahani.entities.responses.ForumQuestionThreadResponse;
import com.tallevan.sehatkahani.listeners.EndlessRecyclerViewScrollListener;
import com.tallevan.sehatkahani.listeners.ForumItemListener;
import com.tallevan.sehatkahani.service.input.ForumQuestionInput;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.EditText;
import com.tenpearls.android.components.TextView;
import com.tenpearls.android.entities.ErrorResponse;

import com.tallevan.sehatkahani.service.ServiceCallback;
import app.util.CollectionUtils;
import app.view.BaseView;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment handles the selected forum thread viewing and answering.
 */
public class ForumThreadFragment extends BaseFragment implements ForumItemListener, ForumReplyListener {
    private PlaceHolderView doctorImage;
    private TextView nameText;
    private TextView answerCountText;
    private TextView questionText;
    private ImageButton sendButton;
    private EditText answerInput;
    private FrameLayout progressLayout;
    private RecyclerView recyclerView;
    private ForumAnswerAdapter discussionAdapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    /**
     * Backing list handed to discussionAdapter; every change to it is followed by
     * notifyDataSetChanged so the adapter redraws.
     */
    private List<Object> discussions;

    private LinearLayoutManager layoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;
    private LinearLayout updateDeleteLayout;
    private View dividerView;
    private ForumQuestionThreadResponse threadResponse;

    /**
     * Set when a pull-to-refresh starts and cleared in showThread, so repeated swipes do not start
     * more reloads while one is pending.
     */
    private boolean isLoading = false;

    public ForumThreadFragment(BaseView host) {
        super(host);
    }

    /**
     * Shows the owner's edit and delete controls. Child 0 is the edit control and child 2 the
     * delete control; child 1 is hidden along with edit.
     */
    private void showOwnerActions(final ForumQuestionThreadResponse response) {
        updateDeleteLayout.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);

        View update = updateDeleteLayout.getChildAt(0);
        View delete = updateDeleteLayout.getChildAt(2);
        // Deletion waits for the user to confirm, shows progress, and asks the host to delete the
        // thread by its id.
        delete.setOnClickListener(v -> DialogUtils.showConfirmDialog(getHostActivity(),
                getString2(R.string.delete_question), (dialogInterface, i) -> {
                    showProgress();
                    ((ForumParticularThreadActivity) host).deleteThreadOrAnswer(response.getData().getId(),
                            getString2(R.string.thread));
                }));

        // Once the thread has any discussions, the question can no longer be edited and only
        // delete stays available. An empty or null discussion list keeps edit enabled.
        if (response.getData().getDiscussions() != null &&
                response.getData().getDiscussions().size() > 0) {
            update.setVisibility(View.GONE);
            updateDeleteLayout.getChildAt(1).setVisibility(View.GONE);
        } else {
            // Id 0 is passed because openEditor only stores the id for answers, never for the
            // question.
            update.setOnClickListener(v -> openEditor(getString2(R.string.question), 0));
        }
    }

    /**
     * Fills the header from the thread response and keeps it in threadResponse, which openEditor
     * later passes to the edit dialog. A null response leaves the header unchanged.
     */
    private void bindThread(ForumQuestionThreadResponse response) {
        if (response != null) {
            threadResponse = response;

            // Owner controls appear only when a session user exists and the thread author's id
            // equals the stored profile id.
            if (SessionManager.getInstance().getUserData() != null &&
                    response.getData().getUser().getId().equals(
                            AppPreferences.getProfileData().getId())) {
                showOwnerActions(response);
            }

            doctorImage.loadImage(response.getData().getUser().getProfileImage(),
                    String.format("%s %s", response.getData().getUser().getFirstName(),
                            response.getData().getUser().getLastName()));

            nameText.setText(String.format("%s %s", response.getData().getUser().getFirstName(),
                    response.getData().getUser().getLastName()));

            answerCountText.setText(String.valueOf(response.getTotal()));

            // Lifts any line limit and turns off ellipsizing so the whole topic shows; the
            // keyboard listener in onLoadContent later caps it at 5 or 10 lines.
            questionText.setMaxLines(Integer.MAX_VALUE);
            questionText.setEllipsize(null);
            questionText.setText(response.getData().getTopic());

            doctorImage.setOnClickListener(view -> openProfile(response.getData().getUser()));
            nameText.setOnClickListener(view -> openProfile(response.getData().getUser()));
        }
    }

    private void initViews() {
        doctorImage = (PlaceHolderView) findView(R.id.imgDoctor);
        nameText = (TextView) findView(R.id.txtName);
        answerCountText = (TextView) findView(R.id.txtAnswerCount);
        questionText = (TextView) findView(R.id.txtQuestion);
        sendButton = (ImageButton) findView(R.id.btnSend);
        answerInput = (EditText) findView(R.id.etTxtAnswer);
        progressLayout = (FrameLayout) findView(R.id.layoutProgressBar);
        discussions = new ArrayList<>();
        recyclerView = (RecyclerView) findView(R.id.recyclerViewForum);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        emptyView = (TextView) findView(R.id.empty_view);
        updateDeleteLayout = (LinearLayout) findView(R.id.llUpdateDelete);
        dividerView = findView(R.id.viewDivider);

        layoutManager = new LinearLayoutManager(getHostActivity());
        // Created once with the same discussions list and this fragment as the item listener;
        // later changes go through that list.
        discussionAdapter = new ForumAnswerAdapter(discussions, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(discussionAdapter);
    }

    private boolean isAnswerValid() {
        // Whitespace-only input counts as empty, so "   " is rejected and the send button does
        // nothing visible.
        return !answerInput.getText().toString().trim().isEmpty();
    }

    /**
     * Posts the adapter update to the message queue instead of running it now, because
     * RecyclerView rejects notifyDataSetChanged while it is computing layout.
     */
    private void refreshList() {
        new Handler().post(() -> {
            discussionAdapter.setLoading(false);
            discussionAdapter.notifyDataSetChanged();
        });
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyState() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Opens the add-question dialog in edit mode with the whole thread attached. The id is added
     * only for answers, so an answer edit with action 7 sends id 7 while a question edit sends no
     * id.
     */
    private void openEditor(String type, int id) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("displayName", getString2(R.string.edit));
        bundle.putParcelable("keySelectedObj", threadResponse);

        if (type.equals(getString2(R.string.answer))) {
            bundle.putInt("id", id);
        }

        ((ForumParticularThreadActivity) host).showAddQuestionDialog(new AddForumQuestionFragment2(), bundle);
    }

    /**
     * Chooses a profile screen by role. Patients open only when the viewer is not a patient,
     * doctors always open, and any other role starts nothing because the intent stays null.
     */
    private void openProfile(ProfileData data) {
        Intent intent = null;

        if (data.getUserRole().equals("patient") &&
                !SessionManager.getInstance().isPatient()) {
            // Only the id is copied into the new profile object; the target screen receives
            // nothing else about the user.
            ProfileData patient = new PatientData();
            patient.setId(data.getId());
            intent = new Intent(getHostActivity(), PatientPublicProfileActivity.class);
            intent.putExtra("extraSearchPatientData", patient);
        }

        if (data.getUserRole().equals("doctor")) {
            SearchDoctorData doctor = new SearchDoctorData();
            doctor.setId(data.getId());
            intent = new Intent(getHostActivity(), PublicProfileActivity.class);
            intent.putExtra("extraSearchDoctorData", doctor);
        }

        if (intent != null) {
            getHostActivity().startActivity(intent);
        }
    }

    /**
     * Adds endless scrolling, which asks the host for the next page whenever it reports more
     * answers. Returning false tells the listener no load was started.
     */
    private void setupPaging() {
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public boolean onLoadMore(int page) {
                if (((ForumParticularThreadActivity) host).hasMoreAnswers()) {
                    discussionAdapter.setLoading(true);

                    // Either branch defers the adapter refresh, through refreshList while layout
                    // is running or through recyclerView.post otherwise, so notifying never
                    // happens in the middle of a layout pass.
                    if (recyclerView.isComputingLayout()) {
                         refreshList();
                    } else {
                        recyclerView.post(() -> {
                            discussionAdapter.setLoading(false);
                            discussionAdapter.notifyDataSetChanged();
                        });
                    }

                    ((ForumParticularThreadActivity) host).loadThread(discussionAdapter
                            .getItemCount() - 1);

                    return true;
                }

                return false;
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Views must exist before the first load because showThread writes into them. showThread also
     * uses scrollListener, which is created only in setupPaging during onLoadContent.
     */
    @Override
    protected void onPrepare() {
        initViews();
        ((ForumParticularThreadActivity) host).loadThread(0);
    }

    @Override
    protected void onLoadContent() {
        // Shrinks the question to 5 lines while the keyboard is open and allows 10 when it closes,
        // leaving room for the answer list.
        KeyboardVisibilityEvent.setEventListener(getHostActivity(), isOpen -> {
            if (isOpen) {
                questionText.setMaxLines(5);
            } else {
                questionText.setMaxLines(10);
            }
        });

        // The keyboard is hidden before validation, so it closes even when the answer is blank.
        sendButton.setOnClickListener(view -> {
            AppUtils.hideKeyboardFromActivity(getHostActivity());

            if (isAnswerValid()) {
                // The send button stays disabled until the host calls onAnswerSent or
                // onAnswerError, both of which turn it back on and hide the progress layout.
                progressLayout.setVisibility(View.VISIBLE);
                sendButton.setEnabled(false);
                emptyView.setVisibility(View.GONE);

                ((ForumParticularThreadActivity) host).addAnswer(answerInput.getText().toString()
                                .trim(),
                        getString2(R.string.discussion));
            }
        });

        // Clears the list and reloads from offset 0; isLoading blocks further reloads until
        // showThread runs. Progress is hidden right away and not when the reload ends.
        refreshLayout.setOnRefreshListener(() -> {
            if (!isLoading) {
                isLoading = true;
                discussions.clear();
                ((ForumParticularThreadActivity) host).loadThread(0);
                discussionAdapter.notifyDataSetChanged();
                hideProgress();
            }
        });

        setupPaging();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_forum_particular_thread;
    }

    @Override
    protected int getToolbarId() {
        return R.id.layoutToolbar;
    }

    @Override
    protected int getProgressBarId() {
        return R.id.layoutProgressBar;
    }

    /**
     * Reuses the search menu but hides the search item and shows only the my-queries action.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_my_queries).setVisible(true);
    }

    /**
     * Updates a forum answer and reloads the thread on success.
     *
     * @param data     instance of {@link ForumQuestionInput}
     * @param listener listener callback invoked when the request finishes.
     */
    @Override
    public void submitForumReply(ForumQuestionInput data, CompletionListener listener) {
        ((ForumParticularThreadActivity)host).getServiceFactory().getForumService()
                .updateForumAnswer(data.getId(), data.getType(), data.getQuestion()).enqueue(new
                ServiceCallback<Void>(host) {
            // The listener is completed before the reload starts, so the caller can close its
            // dialog while the thread refreshes.
            @Override
            protected void onSuccess(Void responseBody, int code) {
                listener.onComplete();
                ((ForumParticularThreadActivity)controller).loadThread(0);
            }

            @Override
            protected void onFailure(ErrorResponse error, int code) {
                // On failure the error is shown and the listener is still completed, so the caller
                // is released either way.
                ForumThreadFragment.this.showError(error.getMessage(), code);
                listener.onComplete();
            }
        });
    }

    /**
     * Clears the typed answer only on success. After an error the text stays so the user can
     * resend it.
     */
    public void onAnswerSent() {
        progressLayout.setVisibility(View.GONE);
        answerInput.setText("");
        sendButton.setEnabled(true);
    }

    public void onAnswerError(String message) {
        progressLayout.setVisibility(View.GONE);
        sendButton.setEnabled(true);
        showShortToast(message);
    }

    /**
     * Binds the header, then sets the list state. The empty view appears only when the response
     * has no discussions and the host offset is 0; a later page with no results keeps the existing
     * list visible.
     */
    public void showThread(ForumQuestionThreadResponse response) {
        bindThread(response);

        if (CollectionUtils.isCollectionEmpty(response.getData().getDiscussions()) &&
                ((ForumParticularThreadActivity) host).logoutUser().getOffset() == 0) {
            showEmptyState();
        } else {
            hideEmptyState();
        }

        isLoading = false;
        refreshLayout.setRefreshing(false);

        if (response.getData().getDiscussions() != null) {
            // Offset 0 means a first page, so paging state is reset and the old answers are
            // dropped before the new ones are added. Any other offset appends, so answers 1 to 10
            // followed by a page of 10 more gives 20 items.
            if (((ForumParticularThreadActivity) host).logoutUser().getOffset() == 0) {
                scrollListener.resetState();
                discussions.clear();
            }

            discussions.addAll(response.getData().getDiscussions());
            discussionAdapter.notifyDataSetChanged();
        }

        hideProgress();
    }

    /**
     * Updates the thread's question and reloads the thread on success.
     *
     * @param data     instance of {@link ForumQuestionInput}
     * @param listener listener callback invoked when the request finishes.
     */
    @Override
    public void updateForumReply(ForumQuestionInput data, CompletionListener listener) {
        ((ForumParticularThreadActivity)host).getServiceFactory().getForumService()
                .updateCategoryQuestion(data.getId(), data.getType(), data.getQuestion())
                .enqueue(new ServiceCallback<Void>(host) {
                    @Override
                    protected void onSuccess(Void responseBody, int code) {
                        // Mirrors submitForumReply: complete the listener first, then reload the
                        // thread from offset 0 so the edited question shows.
                        listener.onComplete();
                        ((ForumParticularThreadActivity)controller).loadThread(0);
                    }

                    @Override
                    protected void onFailure(ErrorResponse error, int code) {
                        ForumThreadFragment.this.showError(error.getMessage(), code);
                        listener.onComplete();
                    }
                });
    }

    /**
     * Handles all the actions i.e., deletion and modification.
     *
     * @param id     object id
     * @param type   object type
     * @param action id of the answer to edit, or a negative value to delete the object
     */
    @Override
    public void onForumItemAction(Integer id, String type, int action) {
        // An action of 0 or more opens the answer editor, using the action as the answer id. Any
        // negative value shows progress and asks the host to delete the item by its id and type.
        if (action > -1) {
            openEditor(getString2(R.string.answer), action);
        } else {
            showProgress();
            ((ForumParticularThreadActivity) host).deleteThreadOrAnswer(id, type);
        }
    }
}
