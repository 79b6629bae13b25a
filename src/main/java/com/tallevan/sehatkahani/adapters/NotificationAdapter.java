/*
 * Shows notification entries as RecyclerView rows built from item_notification and bound by
 * NotificationViewHolder, with no header row; item storage, the trailing loader row and update
 * notifications come from the base adapters.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.View;

import com.tallevan.sehatkahani.adapters.base.BaseEntityAdapter;
import com.tallevan.sehatkahani.viewholders.NotificationViewHolder;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;

import java.util.List;

public class NotificationAdapter extends BaseEntityAdapter {

    public NotificationAdapter(List<Object> list) {
        super(list);
    }

    @Override
    public BaseViewHolder createItemViewHolder(View view) {
        return new NotificationViewHolder(view);
    }

    @Override
    public BaseViewHolder createHeaderViewHolder(View view) {
        // Not reached while hasHeader returns false, because the base adapter only creates a
        // header holder for the header view type.
        return null;
    }

    @Override
    public int getHeaderLayoutId() {
        return 0;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_notification;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }
}
