/*
 * Fills the shared editable row layout from the base class with a family history entry. The
 * disease is the title and the relation is the last field. The middle field and the attachment
 * button are hidden, and the selection icon and delete button follow the entry's selected and
 * progress flags.
 */
package com.tallevan.sehatkahani.viewholders;

import android.view.View;

import com.tallevan.sehatkahani.entities.FamilyHistory;
import com.tallevan.sehatkahani.viewholders.base.EditableViewHolder;
import com.tallevan.sehatkahani.listeners.ObjectResponseListener;
import com.sehatkahani.corp.app.R;

public class FamilyHistoryViewHolder extends EditableViewHolder {
    public FamilyHistoryViewHolder(View itemView, ObjectResponseListener listener) {
        super(itemView, listener);
    }

    @Override
    public void bind(Object item) {
        this.item = item;
        setupButtons();
        FamilyHistory familyHistory = (FamilyHistory) item;
        // Only the first lookup detail is shown. An empty lookup array throws
        // ArrayIndexOutOfBoundsException here, and the same holds for the relation below.
        String name = familyHistory.getDisease().getLookupDetails()[0].getValue();
        titleText.setText(name);
        middleLabel.setVisibility(View.GONE);
        middleValue.setVisibility(View.GONE);
        lastLabel.setText(R.string.relation);
        lastValue.setText(familyHistory.getRelation().getLookupDetails()[0].getValue());
        // INVISIBLE rather than GONE keeps the progress view's space, so the row layout does not
        // shift when it appears.
        progressView.setVisibility(familyHistory.isShowProgressBar() ? View.VISIBLE : View.INVISIBLE);
        // The selected look needs selected set and no progress showing. While a progress bar is
        // shown, the row shows the deselect icon and hides delete.
        if (familyHistory.isSelected() && !familyHistory.isShowProgressBar()) {
            selectionButton.setImageResource(R.drawable.ic_select);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            selectionButton.setImageResource(R.drawable.ic_deselect);
            deleteButton.setVisibility(View.GONE);
        }

        attachmentButton.setVisibility(View.GONE);
    }
}
