/*
 * Plain RecyclerView adapter that inflates item_lab_n_phar for each row. It binds the item at each
 * position as a raw object through LabPharmacyViewHolder, which also receives the ValueCallback
 * passed in.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.viewholders.LabPharmacyViewHolder;
import com.sehatkahani.corp.app.R;

import java.util.List;

public class LabPharmacyAdapter extends RecyclerView.Adapter<LabPharmacyViewHolder> {
    private final com.tallevan.sehatkahani.callbacks.ValueCallback listener;
    /**
     * Kept by reference, so later changes to the caller's list appear once the adapter is
     * notified; getItemCount reads its size on each call.
     */
    private final List items;

    public LabPharmacyAdapter(List items, com.tallevan.sehatkahani.callbacks.ValueCallback<Object> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public LabPharmacyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new LabPharmacyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lab_n_phar, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(LabPharmacyViewHolder holder, int position) {
        holder.bind(items.get(position));
    }



    @Override
    public int getItemCount() {
        return items.size();
    }
}
