/*
 * Base RecyclerView adapter that lays out an optional header row, the entity rows and one trailing
 * loader row. getItemCount and getItemViewType define the positions, onCreateViewHolder turns each
 * view type into a holder, and onBindViewHolder maps a position back to an item index. Subclasses
 * supply the layouts, the holders and whether a header exists.
 */
package com.tallevan.sehatkahani.adapters.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.entities.base.BaseEntity;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.tallevan.sehatkahani.viewholders.base.ProgressViewHolder;
import com.sehatkahani.corp.app.R;

import java.util.List;

import app.util.CollectionUtils;

public abstract class BaseRecyclerAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<? extends BaseEntity> items;
    protected boolean loading;

    public BaseRecyclerAdapter(List<? extends BaseEntity> items) {
        this.items = items;
    }

    protected View inflateView(int layoutResId, ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false /* attachToRoot */);
    }

    protected void onPreBind(int position) {}

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        onPreBind(position);

        if (holder instanceof ProgressViewHolder) {
            // The loader's visibility follows the loading flag at bind time; setLoading does not
            // notify the adapter, so a change shows only when this row is bound again.
            if (loading) {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            } else {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            }
        } else {
            // With a header, positions 1 to n map to items 0 to n-1, but position 0 is not
            // shifted, so the header holder is bound with the first item.
            if(hasHeader() && position != 0) position--;
            if (CollectionUtils.isCollectionEmpty(items)) {
                return;
            }
            holder.bind(items.get(position));
            holder.bindPosition(items.get(position), position);
        }
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view;
        if (viewType == 2) {
            view = inflateView(R.layout.item_loader, parent, viewType);
            return (VH) new ProgressViewHolder(view);
        }

        if (viewType == 3) {
            view = inflateView(getHeaderLayoutId(), parent, viewType);
            return createHeaderViewHolder(view);
        }

        view = inflateView(getItemLayoutId(), parent, viewType);
        return createItemViewHolder(view);
    }

    public boolean hasEmptyView() {
        return false;
    }

    public abstract VH createItemViewHolder(View view);

    public abstract VH createHeaderViewHolder(View view);

    public abstract int getItemLayoutId();

    public abstract int getHeaderLayoutId();

    public abstract boolean hasHeader();

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getItemCount() {
        // Example: 3 items with a header give 5 positions (header 0, items 1 to 3, loader 4), and
        // 4 without a header; an empty list gives 0, or 1 when hasEmptyView is true.
        if (CollectionUtils.isCollectionEmpty(items) && !hasEmptyView()) {
            return 0;
        }

        if (CollectionUtils.isCollectionEmpty(items) && hasEmptyView()){ // Show an empty view
            return 1;
        }

        if (hasHeader()) {
            return items.size() + 2;
        }

        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is never the loader, so a lone empty-view row is typed as an item row, and
        // binding then returns early because the list is empty.
        if (position != 0 && position == getItemCount() - 1)
            return 2;

        if (position == 0 && hasHeader())
            return 3;

        return 1;
    }
}
