/*
 * Adds list replacement to the RecyclerView base adapter: updateItems swaps in a new entity list
 * and chooses between a range-insert notification and a full refresh.
 */
package com.tallevan.sehatkahani.adapters.base;

import com.tallevan.sehatkahani.entities.base.BaseEntity;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;

import java.util.List;

import app.util.CollectionUtils;

public abstract class BaseEntityAdapter<VH extends BaseViewHolder> extends BaseRecyclerAdapter<VH> {
    public BaseEntityAdapter(List<? extends BaseEntity> items) {
        super(items);
    }

    public final void updateItems(List<? extends BaseEntity> newItemList){
        onBeforeUpdate();
        int startPosition = 0;
        int itemCount = 0;
        if (!CollectionUtils.isCollectionEmpty(items) && !CollectionUtils.isCollectionEmpty(newItemList)) {
            // Example: old size 5, new size 8 gives start 5 (6 with a header), count 3.
            startPosition = items.size() + (hasHeader() ? 1 : 0);
            itemCount = newItemList.size() - items.size();
        }
        items = newItemList;

        // A range insert happens only when the growth exceeds the start index. In the 5-to-8
        // example, 5 is not below 3, so a full refresh runs; 2 items growing to 10 inserts 8 rows
        // at 2. An empty old or new list leaves both values at 0, which also refreshes.
        if (startPosition >= itemCount) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(startPosition, itemCount);
            // onAfterUpdate runs only on this branch, not after a full refresh.
            onAfterUpdate();
        }
    }

    protected void onBeforeUpdate() {
        //Do nothing
    }

    protected void onAfterUpdate() {
        //Do nothing
    }
}
