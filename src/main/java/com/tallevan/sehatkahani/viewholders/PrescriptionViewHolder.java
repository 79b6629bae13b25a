/*
 * Row for a prescription whose add button calls the listener's onDismiss; bind only stores the
 * prescription and changes no view.
 */
package com.tallevan.sehatkahani.viewholders;

import android.content.Context;
import android.view.View;

import com.tallevan.sehatkahani.entities.Prescription;
import com.tallevan.sehatkahani.listeners.MedicationActionListener;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;

public class PrescriptionViewHolder
        extends BaseViewHolder
{
    private Prescription prescription;
    private Button addButton;

    public PrescriptionViewHolder(View layout, Context context, MedicationActionListener listener)
    {
        super(layout);

        this.addButton = layout.findViewById(R.id.btnAddPrescription);

        // The listener is captured here, so a null listener fails only when the button is pressed.
        this.addButton.setOnClickListener(v -> listener.onDismiss());
    }

    @Override
    public void bind(Object data)
    {
        this.prescription = (Prescription) data;
    }
}
