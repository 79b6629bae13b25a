/*
 * Binds a plain list to RecyclerView rows, each a CaseViewHolder built from
 * view_case_tab_recyclerview and given the CaseWiseActionListener; binding passes the element at
 * the row's position to bindData.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.listeners.CaseWiseActionListener;
import com.tallevan.sehatkahani.viewholders.CaseViewHolder;
import com.sehatkahani.corp.app.R;

import java.util.List;

public class CaseTabAdapter extends RecyclerView.Adapter<CaseViewHolder> {

    /**
     * Stored by reference, not copied, so callers that change it must also notify the adapter; its
     * size is the row count.
     */
    private final List items;
    CaseWiseActionListener listener;

    public CaseTabAdapter(List items, CaseWiseActionListener listener) {
        this.items = items;
        this.listener = listener;


    }


    @Override
    public void onBindViewHolder(@NonNull CaseViewHolder holder, int position) {
        holder.bindData(items.get(position));

    }

    @NonNull
    @Override
    public CaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_case_tab_recyclerview, parent, false);
        return new CaseViewHolder(v, listener);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
