/*
 * Recycler view holder that inflates its layout or takes a given view, then calls setupViews once
 * from the constructor, before any bind.
 */
package app.ui.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BindableViewHolder<T> extends RecyclerView.ViewHolder {
    public BindableViewHolder(ViewGroup parent, int layout) {
        // Passing false lets the RecyclerView attach the row itself, while the parent still
        // supplies layout params.
        super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        setupViews(itemView);
    }

    public BindableViewHolder(View itemView) {
        super(itemView);
        // setupViews runs before subclass field initializers do.
        setupViews(itemView);
    }

    abstract public void bind(T model);

    protected abstract void setupViews(View itemView);
}
