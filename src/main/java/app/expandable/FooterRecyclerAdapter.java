/*
 * Adapter over a public item list that can add one extra footer row after the items. When the
 * footer is enabled and the list is not empty, getItemCount adds one row and getItemViewType gives
 * the last position view type 1239. onCreateViewHolder builds a pagination holder for that type,
 * and binding that row reports the current item count to the footer listener. Every other position
 * is bound from items.
 */
package app.expandable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.holder.BindableViewHolder;
import app.ui.holder.PaginationViewHolder;

import java.util.ArrayList;

public abstract class FooterRecyclerAdapter<VH extends BindableViewHolder<T>, T> extends RecyclerView.Adapter<BindableViewHolder<T>> {

    public final ArrayList<T> items = new ArrayList<>();
    private OnItemClickListener clickListener;

    private boolean footerEnabled;
    private OnFooterVisibleListener footerListener;

    @Override
    public void onBindViewHolder(BindableViewHolder<T> holder, int position) {
        // view type 1239 marks the load-more footer row
        if (holder.getItemViewType() == 1239) {
            if (footerListener != null) {
                footerListener.onFooterVisible(items.size());
            }
        } else if (position < items.size()) {
            // The range check keeps a footer-less holder at a position past the list from reading
            // outside items.
            holder.bind(items.get(position));
        }
        if (clickListener != null) {
            // The click listener is attached to footer rows too, so a footer click reports a
            // position equal to items.size().
            holder.itemView.setOnClickListener(v -> clickListener.onItemClick(position));
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public final BindableViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1239) {
            return new PaginationViewHolder<>(parent);
        }
        return createItemViewHolder(parent, viewType);
    }

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    public void setFooterEnabled(boolean enabled) {
        footerEnabled = enabled;
        // This is a full refresh because turning the footer on or off changes both the row count
        // and the view type of the last position.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnFooterVisibleListener(OnFooterVisibleListener listener) {
        this.footerListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnFooterVisibleListener {
        void onFooterVisible(int listSize);
    }

    @Override
    public int getItemCount() {
        if (footerEnabled) {
            // An empty list shows no footer: zero items give a count of 0, while 5 items give 6
            // rows with the footer at position 5.
            return items.size() > 0 ? items.size() + 1 : 0;
        }
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        if (footerEnabled && position == items.size()) {
            return 1239;
        }
        return getItemType(position);
    }

    /**
     * Every item row gets type 0 by default. An override must not return 1239, or
     * onCreateViewHolder and onBindViewHolder would treat that item row as the footer.
     */
    protected int getItemType(int position) {
        return 0;
    }
}
