/*
 * Binds one question in a forum category: the author's image and name, the topic and the answer
 * count, plus owner actions when the logged-in user asked it. Tapping the image or name opens the
 * author's profile, and a row tap sends the question id, the constructor's category name and the
 * adapter position to listener.onCategoryAction. The owner actions row holds edit at child 0, a
 * separator at child 1 and delete at child 2. A confirmed delete sends the question id to
 * listener.onCategoryOpened, and edit sends the whole question to listener.onQuestionsLoaded.
 */
package com.tallevan.sehatkahani.viewholders;

import android.view.View;
import android.widget.LinearLayout;

import com.tallevan.sehatkahani.components.PlaceHolderView;
import com.tallevan.sehatkahani.entities.models.ForumCategoryQuestionsData;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.viewholders.base.PublicProfileViewHolder;
import com.tallevan.sehatkahani.listeners.ForumCategoryListener;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

public class ForumQuestionViewHolder extends PublicProfileViewHolder {
    private TextView nameView;
    private TextView answerCountView;
    private TextView topicView;
    private PlaceHolderView userImage;
    private LinearLayout ownerActions;
    private View divider;
    private ForumCategoryQuestionsData question;
    private ForumCategoryListener listener;
    private String categoryName;
    private Integer categoryId;
    /**
     * A single instance serves all binds. It reads the question field when clicked, so it opens
     * the author of the current row.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openProfile(question.getUser());
        }
    };

    public ForumQuestionViewHolder(View itemView, String name, Integer categoryId, ForumCategoryListener listener) {
        super(itemView);
        nameView = itemView.findViewById(R.id.txtName);
        answerCountView = itemView.findViewById(R.id.txtAnswerCount);
        topicView = itemView.findViewById(R.id.txtQuestion);
        userImage = itemView.findViewById(R.id.imgDoctor);
        ownerActions = itemView.findViewById(R.id.llUpdateDelete);
        divider = itemView.findViewById(R.id.viewDivider);
        this.listener = listener;
        categoryName = name;
        this.categoryId = categoryId;
    }

    /**
     * The parameter is the same object bind has just stored in the field. The listeners below
     * capture this parameter.
     */
    private void showOwnerActions(ForumCategoryQuestionsData question) {
        ownerActions.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        // The children are looked up by position, so the layout must keep edit, separator and
        // delete in slots 0, 1 and 2.
        View editButton = ownerActions.getChildAt(0);
        View deleteButton = ownerActions.getChildAt(2);
        // The delete listener is replaced on every bind. The dialog callback skips the listener
        // when the question has no id.
        deleteButton.setOnClickListener(view -> DialogUtils.showConfirmDialog(
                itemView.getContext(),
                itemView.getContext().getString(R.string.delete_question),
                (dialog, which) -> {
                    if (question.getId() != null)
                        listener.onCategoryOpened(question.getId());
                }));
        // A question that already has answers cannot be edited: the edit button and the separator
        // are hidden. They are shown again for a question without answers, so a recycled row is
        // restored.
        if (question.getDiscussionCount() > 0) {
            editButton.setVisibility(View.GONE);
            ownerActions.getChildAt(1).setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
            ownerActions.getChildAt(1).setVisibility(View.VISIBLE);
            // The edit listener is only set when edit is visible. A GONE button takes no clicks,
            // so an older listener left on it never fires.
            editButton.setOnClickListener(view -> listener.onQuestionsLoaded(question));
        }
    }

    @Override
    public void bind(Object item) {
        question = (ForumCategoryQuestionsData) item;

        // As in the answer rows, owner actions are only shown or hidden when the session has user
        // data.
        if (SessionManager.getInstance().getUserData() != null) {
            if (question.getUser().getId().equals(AppPreferences.getProfileData().getId())) {
                showOwnerActions(question);
            } else {
                ownerActions.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
        }
        // Unlike the answer row, there is no empty-path check here. PlaceHolderView receives the
        // path and the full name as they are.
        userImage.loadImage(question.getUser().getProfileImage(), question.getUser().getFullName());
        nameView.setText(String.format("%s %s", question.getUser().getFirstName(), question.getUser().getLastName()));
        answerCountView.setText(String.valueOf(question.getDiscussionCount()));
        topicView.setText(question.getTopic());
        userImage.setOnClickListener(userClickListener);
        nameView.setOnClickListener(userClickListener);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Sends the category name given to the constructor, which is the same for every row of
        // this adapter, together with the bound question's id.
        listener.onCategoryAction(question.getId(), categoryName, getAdapterPosition());
    }
}
