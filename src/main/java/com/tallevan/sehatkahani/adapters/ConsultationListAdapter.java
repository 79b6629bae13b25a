/*
 * Shows consultation entries through the shared BaseEntityAdapter machinery. Each item row
 * inflates item_consultation_list and is bound by a ConsultationViewHolder that receives the
 * action listener passed in. hasHeader returns false, so the base adapter is told there is no
 * header row.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.View;

import com.tallevan.sehatkahani.adapters.base.BaseEntityAdapter;
import com.tallevan.sehatkahani.listeners.ObjectActionListener;
import com.tallevan.sehatkahani.viewholders.ConsultationViewHolder;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;

import java.util.List;

public class ConsultationListAdapter extends BaseEntityAdapter {



    /**
     * Passed unchanged to each ConsultationViewHolder, so all rows share one listener, set once in
     * the constructor.
     */
    private ObjectActionListener listener;

    public ConsultationListAdapter(List components, ObjectActionListener listener) {
        super(components);

        this.listener = listener;
    }


    @Override
    public int getHeaderLayoutId() {
        return 0;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_consultation_list;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public BaseViewHolder createItemViewHolder(View view) {
        return new ConsultationViewHolder(view, listener);
    }

    @Override
    public BaseViewHolder createHeaderViewHolder(View view) {
        return null;
    }
}
