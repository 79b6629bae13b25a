/*
 * Shows the items under one forum question through BaseEntityAdapter with no header row. The
 * question title and id given to the constructor are stored and passed, along with the
 * ForumCategoryListener, to every ForumQuestionViewHolder, so each row carries the same question
 * context.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.View;

import com.tallevan.sehatkahani.adapters.base.BaseEntityAdapter;
import com.tallevan.sehatkahani.listeners.ForumCategoryListener;
import com.tallevan.sehatkahani.viewholders.ForumQuestionViewHolder;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;

import java.util.List;

public class ForumDetailAdapter extends BaseEntityAdapter {

    /**
     * Fixed for the life of the adapter; nothing in this class changes them after construction, so
     * a different question needs a new adapter instance.
     */
    private Integer questionId;
    private String questionTitle;
    private ForumCategoryListener listener;

    public ForumDetailAdapter(List components, String questionTitle, Integer questionId, ForumCategoryListener listener) {
        super(components);
        this.listener = listener;
        this.questionTitle = questionTitle;
        this.questionId = questionId;
    }

    @Override
    public BaseViewHolder createHeaderViewHolder(View view) {
        return null;
    }

    @Override
    public int getHeaderLayoutId() {
        return 0;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_forum_detail_question;

    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    /**
     * Called by the base adapter for each new row view.
     */
    @Override
    public BaseViewHolder createItemViewHolder(View view) {
        return new ForumQuestionViewHolder(view, questionTitle, questionId, listener);
    }

}
