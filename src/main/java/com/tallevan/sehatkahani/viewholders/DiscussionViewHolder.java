/*
 * Binds one forum answer row: the author's image and name, the answer text, and edit and delete
 * buttons when the logged-in user wrote the answer. Tapping the image or name opens the author's
 * public profile through openProfile from the base class. Edit and delete both end in
 * listener.onForumItemAction with the discussion id and the discussion label string. Edit passes
 * the adapter position as the action, and a confirmed delete passes -1.
 */
package com.tallevan.sehatkahani.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.PlaceHolderView;
import com.tallevan.sehatkahani.entities.Discussion;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.viewholders.base.PublicProfileViewHolder;
import com.tallevan.sehatkahani.listeners.ForumItemListener;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

public class DiscussionViewHolder extends PublicProfileViewHolder {
    private Context context;
    private PlaceHolderView userImage;
    private TextView nameView;
    private TextView answerView;
    private ImageButton editButton;
    private ImageButton deleteButton;
    private Discussion discussion;
    private ForumItemListener listener;
    /**
     * One listener instance is shared by every bind. It reads the discussion field at click time,
     * so it always opens the current row's author.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openProfile(discussion.getUser());
        }
    };

    public DiscussionViewHolder(View itemView, ForumItemListener listener) {
        super(itemView);
        this.listener = listener;
        context = itemView.getContext();
        userImage = itemView.findViewById(R.id.imgUser);
        nameView = itemView.findViewById(R.id.txtName);
        answerView = itemView.findViewById(R.id.txtAnswer);
        editButton = itemView.findViewById(R.id.btnEdit);
        deleteButton = itemView.findViewById(R.id.btnDelete);
    }

    private void showOwnerActions() {
        editButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        // The action number tells the listener which button was used: the row's adapter position
        // for edit, and -1 for a delete confirmed in the dialog.
        editButton.setOnClickListener(view -> performAction(getAdapterPosition()));
        deleteButton.setOnClickListener(view -> DialogUtils.showConfirmDialog(
                context,
                context.getString(R.string.delete_answer),
                (dialog, which) -> performAction(-1)));
    }

    private void performAction(int action) {
        // Does nothing when no listener was given or the discussion has no id yet, so a null id
        // never reaches the listener.
        if (listener == null || discussion.getId() == null)
            return;
        listener.onForumItemAction(discussion.getId(), context.getString(R.string.discussion), action);
    }

    @Override
    public void bind(Object item) {
        discussion = (Discussion) item;

        // Ownership is checked only when the session holds user data. Otherwise the buttons'
        // visibility is not touched by this bind.
        if (SessionManager.getInstance().getUserData() != null) {
            // Compares the author's id with the stored profile id using equals, so the two ids
            // must be of the same boxed type to match.
            if (discussion.getUser().getId().equals(AppPreferences.getProfileData().getId())) {
                showOwnerActions();
            } else {
                editButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }
        }

        // A null or empty image path shows the placeholder drawable directly instead of going
        // through loadImage.
        if (!TextUtils.isEmpty(discussion.getUser().getProfileImage())) {
            userImage.loadImage(discussion.getUser().getProfileImage(), discussion.getUser().getFullName());
        } else {
            userImage.getImgDp().setImageResource(R.drawable.ic_profile_placeholder_93);
        }

        // Joins the first and last names with one space. String.format writes "null" for a missing
        // part.
        nameView.setText(String.format("%s %s", discussion.getUser().getFirstName(), discussion.getUser().getLastName()));
        answerView.setText(discussion.getResponse());

        userImage.setOnClickListener(userClickListener);
        nameView.setOnClickListener(userClickListener);

    }


}
