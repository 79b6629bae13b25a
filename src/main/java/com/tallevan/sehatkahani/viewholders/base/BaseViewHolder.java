/*
 * Base RecyclerView holder that makes itself the click listener of its item view and leaves
 * binding to subclasses; onClick and bindPosition do nothing unless a subclass overrides them.
 */
package com.tallevan.sehatkahani.viewholders.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public BaseViewHolder(View view) {
        super(view);
        if (view == null) {
            return;
        }
        view.setOnClickListener(this);
    }
    public abstract void bind(Object object);

    @Override
    public void onClick(View v) {

    }

    public void bindPosition(Object object, int pos) {

    }
}
