/*
 * Shows a lookup item's text with an optional index label beside it. The label comes from a
 * caller-supplied sparse array keyed by adapter position.
 */
package com.tallevan.sehatkahani.viewholders;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallevan.sehatkahani.entities.models.LookupData;
import com.sehatkahani.corp.app.R;

import app.ui.holder.BindableViewHolder;

public class LookupIndexViewHolder extends BindableViewHolder<LookupData> {
    private SparseArray<String> indexLabels;
    private TextView indexView;
    private TextView specialityView;

    public LookupIndexViewHolder(ViewGroup parent, SparseArray<String> indexLabels) {
        super(parent, R.layout.vh_lookup_item_with_indexing);
        this.indexLabels = indexLabels;
    }

    @Override
    protected void setupViews(View itemView) {
        indexView = itemView.findViewById(R.id.tvIndex);
        specialityView = itemView.findViewById(R.id.tvSpeciality);
    }

    @Override
    public void bind(LookupData data) {
        specialityView.setText(data.toString());
        // Positions with no entry in the array get an empty string, so only positions present in
        // the array show a label.
        indexView.setText(indexLabels.get(getAdapterPosition(), ""));
    }
}
