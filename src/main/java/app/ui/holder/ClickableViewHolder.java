/*
 * Holder that reports clicks as the row's position to a group click listener, with empty selection
 * hooks for subclasses to override.
 */
package app.ui.holder;

import android.view.View;

import app.expandable.listener.GroupClickListener;

abstract public class ClickableViewHolder<T> extends BaseViewHolder<T> {
    private GroupClickListener listener;

    public ClickableViewHolder(View itemView) {
        super(itemView);
    }

    public void setListener(GroupClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks before setListener, or after it is given null, are ignored.
        if (listener != null) listener.onGroupClick(getPosition());
    }

    public void onSelected() {

    }

    public void onDeselected() {

    }
}
