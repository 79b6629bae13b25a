/*
 * Shows a list of Medication forms in a RecyclerView, optionally followed by one footer row.
 * getItemCount and getItemViewType together decide the rows: view type 1 is the footer
 * (PrescriptionViewHolder), and any other type is a MedicationFormViewHolder bound to the
 * medication at that position. Both kinds of holder get the context and the
 * MedicationActionListener.
 */
package com.tallevan.sehatkahani.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.listeners.MedicationActionListener;
import com.tallevan.sehatkahani.viewholders.MedicationFormViewHolder;
import com.tallevan.sehatkahani.viewholders.PrescriptionViewHolder;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;

import java.util.ArrayList;

public class MedicationAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Null means no rows at all; an empty list still produces one row.
     */
    private ArrayList<Medication> medications;

    private Context context;

    private MedicationActionListener listener;

    private boolean showFooter = false;


    public MedicationAdapter(Context context, ArrayList<Medication> medications, MedicationActionListener listener, boolean showFooter) {
        this.context = context;
        this.medications = medications;
        this.listener = listener;
        this.showFooter = showFooter;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Any exception while binding is caught and printed, so a failing row keeps its inflated
        // state instead of stopping the list; footer rows get no data.
        try {
            if (holder instanceof MedicationFormViewHolder)
                ((MedicationFormViewHolder) holder).bind(medications.get(position));
            else if (holder instanceof PrescriptionViewHolder) {
                PrescriptionViewHolder footerHolder = (PrescriptionViewHolder) holder;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_prescription_footer, parent, false);
            return new PrescriptionViewHolder(itemLayout, context, listener);
        } else {
            View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_prescription, parent, false);
            return new MedicationFormViewHolder(itemLayout, context, listener);
        }
    }



    /**
     * Swaps the list reference without notifying; callers must notify the adapter for the change
     * to show.
     */
    public void setMedications(ArrayList<Medication> medications) {
        this.medications = medications;
    }

    @Override
    public int getItemCount() {

        // Example: 3 medications give 4 rows with showFooter and 3 without; 0 medications give 1
        // row, which is the footer when showFooter is set because position 0 equals size 0.
        if (medications == null) {
            return 0;
        } else if (medications.size() == 0) {
            return 1;
        } else {
            if (showFooter) {
                return medications.size() + 1;
            } else
                return medications.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last medication is the footer; every other position uses
        // the default type 0.
        if (showFooter && position == medications.size())
            return 1;

        return super.getItemViewType(position);
    }
}
