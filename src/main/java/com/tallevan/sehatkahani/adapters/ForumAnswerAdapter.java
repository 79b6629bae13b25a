/*
 * Lists forum answers through BaseEntityAdapter with no header row. Every item inflates
 * item_forum_answer and is bound by a DiscussionViewHolder wired to the ForumItemListener given to
 * the constructor.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.View;

import com.tallevan.sehatkahani.adapters.base.BaseEntityAdapter;
import com.tallevan.sehatkahani.listeners.ForumItemListener;
import com.tallevan.sehatkahani.viewholders.DiscussionViewHolder;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;

import java.util.List;

public class ForumAnswerAdapter extends BaseEntityAdapter {
    /**
     * One listener shared by all answer rows, set once in the constructor.
     */
    private ForumItemListener listener;

    public ForumAnswerAdapter(List components, ForumItemListener listener) {
        super(components);
        this.listener = listener;
    }

    @Override
    public int getHeaderLayoutId() {
        return 0;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_forum_answer;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    /**
     * Called by the base adapter for each new row view; the holder receives the same listener
     * instance every time.
     */
    @Override
    public BaseViewHolder createItemViewHolder(View view) {
        return new DiscussionViewHolder(view, listener);
    }

    @Override
    public BaseViewHolder createHeaderViewHolder(View view) {
        return null;

    }


}
