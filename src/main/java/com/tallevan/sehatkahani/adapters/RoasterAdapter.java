/*
 * Footer-capable adapter for RoasterData rows. Every RoasterViewHolder receives the same
 * selectedDays list, so all rows and any caller work on one list instance.
 */
package com.tallevan.sehatkahani.adapters;

import android.view.ViewGroup;

import com.tallevan.sehatkahani.entities.RoasterData;
import com.tallevan.sehatkahani.viewholders.RoasterViewHolder;
import app.expandable.FooterRecyclerAdapter;

import java.util.ArrayList;

public class RoasterAdapter extends FooterRecyclerAdapter<RoasterViewHolder, RoasterData> {

    /**
     * Public and shared by reference; replacing the field after holders exist leaves those holders
     * pointing at the old list.
     */
    public ArrayList<Integer> selectedDays = new ArrayList<>();

    public RoasterAdapter() {
    }

    @Override
    protected RoasterViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new RoasterViewHolder(parent, selectedDays);
    }

    @Override
    public int getItemCount() {
        // Reports one fewer than the base count, so with a base count of 8 only 7 positions are
        // laid out, and the last base position is never shown.
        return super.getItemCount()-1;
    }
}
