/*
 * Binds one editable row for two item types. A Medication shows its drug name, dosage and
 * comments. Any other item is cast to ActivityPhysicalSocial and shows its name and frequency,
 * with the middle fields hidden. Both paths store the item in currentItem and set progress, the
 * selection icon and delete visibility from its flags. The buttons report to one ObjectCallback
 * with currentItem: select to onProgress with the adapter position, edit to onCancel, a confirmed
 * delete to onSuccess and a row tap to onFailure.
 */
package com.tallevan.sehatkahani.viewholders;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.entities.ActivityPhysicalSocial;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.tallevan.sehatkahani.listeners.ObjectCallback;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.util.UiUtils;

public class SelectableItemViewHolder extends BaseViewHolder {
    private Context context;
    /**
     * Null until the first bind. All click handlers read it at tap time, so they act on the item
     * bound last.
     */
    private Object currentItem = null;
    private ImageButton selectButton,
            editButton,
            deleteButton,
            attachmentButton;
    private TextView titleView,
            middleLabel,
            lastLabel,
            middleView,
            lastView;
    private View progressBar;
    private ObjectCallback listener;

    public SelectableItemViewHolder(View itemView, ObjectCallback listener) {
        super(itemView);
        context = itemView.getContext();
        this.listener = listener;
        selectButton = itemView.findViewById(R.id.btnSelection);
        editButton = itemView.findViewById(R.id.btnEdit);
        deleteButton = itemView.findViewById(R.id.btnDelete);

        titleView = itemView.findViewById(R.id.txtTitle);
        middleLabel = itemView.findViewById(R.id.lblMiddle);
        lastLabel = itemView.findViewById(R.id.lblLast);
        middleView = itemView.findViewById(R.id.txtMiddle);
        attachmentButton = itemView.findViewById(R.id.btnAttachment);
        lastView = itemView.findViewById(R.id.txtLast);
        progressBar = itemView.findViewById(R.id.pb);
    }

    /**
     * Unselected look: the deselect icon with delete hidden. showSelected is its counterpart.
     */
    private void resetSelection() {
        selectButton.setImageResource(R.drawable.ic_deselect);
        deleteButton.setVisibility(View.GONE);
    }

    private void bindMedicationDetails(Medication medication) {
        middleLabel.setVisibility(View.VISIBLE);
        middleView.setVisibility(View.VISIBLE);
        middleLabel.setText(context.getString(R.string.type_dosage));
        middleView.setText(medication.getDosage());
        lastLabel.setText(context.getString(R.string.type_comments));
        lastView.setText(medication.getComments());
    }

    /**
     * The details are shown first, then the item is stored and its selection and progress state
     * applied. The attachment button stays hidden for medications.
     */
    private void bindMedication(Object item) {
        Medication medication = (Medication) item;
        bindMedicationDetails(medication);
        currentItem = item;
        updateMedicationState(medication);
        attachmentButton.setVisibility(View.GONE);
    }

    private void bindActivityItem(Object item) {
        // Activity rows hide the middle fields; bindMedicationDetails shows them again.
        middleLabel.setVisibility(View.GONE);
        middleView.setVisibility(View.GONE);
        lastLabel.setText(context.getString(R.string.type_frequency));
        lastView.setText(((ActivityPhysicalSocial) item).getFrequency());
        currentItem = item;
        // INVISIBLE rather than GONE keeps the progress bar's space, so the row does not shift
        // when it shows.
        progressBar.setVisibility(((ActivityPhysicalSocial) item).isShowProgressBar() ? View.VISIBLE : View.INVISIBLE);
        // The selected look needs selected set and no progress running, the same rule
        // updateMedicationState applies to medications.
        if (((ActivityPhysicalSocial) item).isSelected() && !((ActivityPhysicalSocial) item).isShowProgressBar()) {
            showSelected();
        } else {
            resetSelection();
        }
        attachmentButton.setVisibility(View.GONE);
    }

    private void updateMedicationState(Medication medication) {
        progressBar.setVisibility(medication.isShowProgressBar() ? View.VISIBLE : View.INVISIBLE);
        // While progress shows, the row stays in the unselected look even if the item is marked
        // selected.
        if (medication.isSelected() && !medication.isShowProgressBar()) {
            showSelected();
        } else {
            resetSelection();
        }
    }

    private void showSelected() {
        selectButton.setImageResource(R.drawable.ic_select);
        deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(Object item) {
        // Both branches overwrite this, so the empty start value is never shown.
        String title = "";
        if (item instanceof Medication) {
            title = ((Medication) item).getDrugName();
            bindMedication(item);
        } else {
            title = ((ActivityPhysicalSocial) item).getName();
            bindActivityItem(item);
        }
        // Listeners are set anew on every bind but read currentItem, so each reports the current
        // row's item.
        selectButton.setOnClickListener(view -> listener.onProgress(currentItem, getAdapterPosition()));
        editButton.setOnClickListener(view -> listener.onCancel(currentItem));
        // An alert with an empty title and yes and no buttons. The last argument is passed as
        // false.
        deleteButton.setOnClickListener(view -> UiUtils.showAlertDialog(
                "",
                context.getString(R.string.message_delete_item),
                context.getString(R.string.yes_button_title),
                context.getString(R.string.no_button_title),
                context,
                (dialog, which) -> {
                    // The negative button only closes the dialog. Any other button shows the
                    // progress bar, hides delete and calls onSuccess, and the row keeps that look
                    // until it is bound again.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.dismiss();
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.GONE);
                        listener.onSuccess(currentItem);
                    }
                }, false));

        titleView.setText(title);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A tap on the row itself passes the bound item to onFailure, after the base class's click
        // handling.
        listener.onFailure(currentItem);
    }
}
