/*
 * Binds one allergy record into the shared editable row from EditableViewHolder. The title comes
 * from the first allergy lookup detail, and the reaction and treatment fill the middle and last
 * label/value pairs. The progress, selection, delete and attachment controls are then set from the
 * item's flags.
 */
package com.tallevan.sehatkahani.viewholders;

import android.view.View;

import com.tallevan.sehatkahani.entities.Allergy;
import com.tallevan.sehatkahani.listeners.ObjectResponseListener;
import com.tallevan.sehatkahani.viewholders.base.EditableViewHolder;
import com.sehatkahani.corp.app.R;

public class AllergyViewHolder extends EditableViewHolder {
    public AllergyViewHolder(View itemView, ObjectResponseListener objectResponseListener) {
        super(itemView, objectResponseListener);
    }

    @Override
    public void bind(Object obj) {
        item = obj;
        setupButtons();
        // Only element 0 of the lookup details is shown, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        String title = ((Allergy) item).getAllergies().getLookupDetails()[0].getValue();
        titleText.setText(title);

        middleLabel.setText(R.string.reaction);
        middleValue.setText(
                ((Allergy) item).getAllergyReaction().getLookupDetails()[0].getValue());

        lastLabel.setText(R.string.treatment);
        lastValue.setText(((Allergy) item).getTreatment());

        item = obj;
        progressView.setVisibility(
                ((Allergy) item).isShowProgressBar() ? View.VISIBLE : View.INVISIBLE);
        // While the progress bar shows, the row draws as deselected and hides delete even if the
        // item is selected.
        if (((Allergy) item).isSelected() && !((Allergy) item).isShowProgressBar()) {
            selectionButton.setImageResource(R.drawable.ic_select);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            selectionButton.setImageResource(R.drawable.ic_deselect);
            deleteButton.setVisibility(View.GONE);
        }
        attachmentButton.setVisibility(View.GONE);
    }
}
