/*
 * Shows LookupData items with a letter header only where the first uppercase letter of an item's
 * text differs from the item before it. buildSectionHeaders fills a SparseArray of position to
 * letter that every LookupIndexViewHolder shares by reference, so it must run again after the
 * items change.
 */
package com.tallevan.sehatkahani.adapters;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.viewholders.LookupIndexViewHolder;
import app.expandable.FooterRecyclerAdapter;

/**
 * {@link LookupData} Adapter which only shows the section headers at the start of a section
 */
public class IndexedLookupAdapter extends FooterRecyclerAdapter<LookupIndexViewHolder, LookupData> {


    private final SparseArray<String> sectionHeaders = new SparseArray<>();

    public IndexedLookupAdapter() {

    }

    /**
     * Rebuilds the map from each item's toString(). For example, items apple, Avocado, banana give
     * 0 to A and 2 to B. An item with empty text gets no entry, and neither does an item that
     * follows one with empty text.
     */
    public void buildSectionHeaders() {
        sectionHeaders.clear();
        for (int i = 0; i < items.size(); i++) {
            String uppercase = items.get(i).toString().toUpperCase();
            if (TextUtils.isEmpty(uppercase)) continue;
            String item = String.valueOf(uppercase.charAt(0));
            if (i == 0) {
                sectionHeaders.append(i, item);
            } else {
                String previous = items.get(i - 1).toString().toUpperCase();
                if (TextUtils.isEmpty(previous)) continue;
                String previousStart = String.valueOf(previous.charAt(0));
                if (!previousStart.equals(item)) {
                    sectionHeaders.append(i, item);
                }
            }
        }
        // Rebinding is needed so existing rows read the rebuilt map.
        notifyDataSetChanged();
    }

    @Override
    protected LookupIndexViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new LookupIndexViewHolder(parent, sectionHeaders);
    }

}
