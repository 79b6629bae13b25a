/*
 * Shows one forum category: its name, taken from the first lookup detail, and its thread count.
 * Tapping the row sends the category id, that name and the row's adapter position to
 * listener.onForumItemAction.
 */
package com.tallevan.sehatkahani.viewholders;

import android.view.View;

import com.tallevan.sehatkahani.entities.models.ForumQuestionsData;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.tallevan.sehatkahani.listeners.ForumItemListener;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

public class ForumCategoryViewHolder extends BaseViewHolder {
    private TextView categoryView;
    private TextView questionCountView;
    private ForumQuestionsData question;
    private ForumItemListener listener;

    public ForumCategoryViewHolder(View itemView, ForumItemListener listener) {
        super(itemView);
        itemView.getContext();
        categoryView = itemView.findViewById(R.id.txtCategory);
        questionCountView = itemView.findViewById(R.id.txtQuestionCount);
        this.listener = listener;
    }

    @Override
    public void bind(Object item) {
        question = (ForumQuestionsData) item;
        // Uses the first entry of the lookup list. An empty list throws IndexOutOfBoundsException,
        // both here and in onClick.
        categoryView.setText(question.getLookupDetails().get(0).getValue());
        // The count is converted to a String so the number itself is displayed.
        questionCountView.setText(String.valueOf(question.getThreadCount()));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Reads the question field from the last bind, so the row must be bound before it can be
        // tapped.
        listener.onForumItemAction(
                question.getId(),
                question.getLookupDetails().get(0).getValue(),
                getAdapterPosition());
    }
}
