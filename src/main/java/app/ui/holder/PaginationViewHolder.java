/*
 * Pagination row that inflates a fixed layout and binds nothing, so any model, null included, is
 * accepted.
 */
package app.ui.holder;

import android.view.View;
import android.view.ViewGroup;

import app.resources.LayoutIds;

public class PaginationViewHolder<T> extends BindableViewHolder<T> {
    public PaginationViewHolder(ViewGroup parent) {
        super(parent, LayoutIds.vh_pagination);
    }

    @Override
    public void bind(T model) {

    }

    @Override
    protected void setupViews(View itemView) {

    }
}
