/*
 * Binds a past disease entry into the shared editable row, with the first lookup value as the
 * title, a treatment label and the middle column hidden. The selection icon, delete button,
 * progress bar and attachment button follow the entry's selected, in-progress and medical-file
 * state.
 */
package com.tallevan.sehatkahani.viewholders;

import android.view.View;

import com.tallevan.sehatkahani.entities.LookupDetails;
import com.tallevan.sehatkahani.entities.PastDisease;
import com.tallevan.sehatkahani.listeners.ObjectResponseListener;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.viewholders.base.EditableViewHolder;
import com.sehatkahani.corp.app.R;

public class PastDiseaseViewHolder extends EditableViewHolder {


    public PastDiseaseViewHolder(View layout, ObjectResponseListener listener) {
        super(layout, listener);
    }

    @Override
    public void bind(Object data) {
        this.item = data;
        setupButtons();

        // Update labels
        LookupDetails[] arr = ((PastDisease) item).getDisease().getLookupDetails();
        // Assumes at least one lookup detail; only the first one is shown.
        String title = arr[0].getValue();
        titleText.setText(title);
        item = data;

        progressView.setVisibility(((PastDisease) data).isShowProgressBar() ? View.VISIBLE : View.INVISIBLE);

        middleValue.setVisibility(View.GONE);
        middleLabel.setVisibility(View.GONE);
        lastLabel.setText(R.string.treatment);

        // Hide/show icons
        if (((PastDisease) item).isSelected() && !((PastDisease) item).isShowProgressBar()) {
            selectionButton.setImageResource(R.drawable.ic_select);
            deleteButton.setVisibility(View.VISIBLE);
        }
        else {
            selectionButton.setImageResource(R.drawable.ic_deselect);
            deleteButton.setVisibility(View.GONE);
        }

        // Show the attachment button and a yes/no value depending on the medical files.
        // getMedicalFiles never returns null, so every bind sets both.
        if (((PastDisease) item).getMedicalFiles() != null) {
            attachmentButton.setVisibility(
                    ((PastDisease) item).getMedicalFiles().size() > 0 ? View.VISIBLE : View.GONE);
            lastValue.setText(AppUtils.getString(((PastDisease) item).getMedicalFiles().size() > 0 ? R.string.yes : R.string.no));
        }
    }

}
