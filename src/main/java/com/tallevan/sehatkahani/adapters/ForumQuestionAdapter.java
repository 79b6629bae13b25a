/*
 * Lists forum questions through BaseEntityAdapter with no header row. Each item inflates
 * item_forum_question and is bound by a ForumCategoryViewHolder that receives the
 * ForumItemListener from the constructor.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.View;

import com.tallevan.sehatkahani.adapters.base.BaseEntityAdapter;
import com.tallevan.sehatkahani.listeners.ForumItemListener;
import com.tallevan.sehatkahani.viewholders.ForumCategoryViewHolder;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;

import java.util.List;

public class ForumQuestionAdapter extends BaseEntityAdapter {
    /**
     * Listener shared by all rows, set once at construction.
     */
    private ForumItemListener listener;

    public ForumQuestionAdapter(List components, ForumItemListener listener) {
        super(components);
        this.listener = listener;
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
        return R.layout.item_forum_question;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    /**
     * Called by the base adapter for each new row view, always handing over the same listener.
     */
    @Override
    public BaseViewHolder createItemViewHolder(View view) {
        return new ForumCategoryViewHolder(view, listener);
    }
}
