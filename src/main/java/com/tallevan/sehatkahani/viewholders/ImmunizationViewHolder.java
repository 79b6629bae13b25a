/*
 * Fills the shared editable row with an immunization. The vaccination name is the title, the
 * booster type goes in the middle field and the booster quantity in the last field, and each field
 * shows the "none" string when its value is null. The selection icon, delete button and progress
 * view follow the entry's flags, and the attachment button is hidden.
 */
package com.tallevan.sehatkahani.viewholders;

import android.view.View;

import com.tallevan.sehatkahani.entities.Immunization;
import com.tallevan.sehatkahani.viewholders.base.EditableViewHolder;
import com.tallevan.sehatkahani.listeners.ObjectResponseListener;
import com.sehatkahani.corp.app.R;

public class ImmunizationViewHolder extends EditableViewHolder {
    public ImmunizationViewHolder(View itemView, ObjectResponseListener listener) {
        super(itemView, listener);
    }

    @Override
    public void bind(Object item) {
        this.item = item;
        setupButtons();

        Immunization immunization = (Immunization) item;

        // Only the first lookup detail is used. An empty array throws
        // ArrayIndexOutOfBoundsException.
        String title = immunization.getVaccination().getLookupDetails()[0].getValue();

        titleText.setText(title);
        middleLabel.setText(context.getString(R.string.booster_type));
        // A null booster shows "none". A booster with an empty lookup array still throws on the
        // index below.
        if (immunization.getBooster() == null) {
            middleValue.setText(context.getString(R.string.none));
        } else
            middleValue.setText(immunization.getBooster().getLookupDetails()[0].getValue());

        lastLabel.setText(context.getString(R.string.no_booster));

        // The quantity is shown as returned, or "none" when it is null.
        if (immunization.getBoosterQuantity() == null) {
            lastValue.setText(context.getString(R.string.none));
        } else {
            lastValue.setText(immunization.getBoosterQuantity());
        }

        this.item = item;
        // The progress view is INVISIBLE rather than GONE, so it keeps its place in the row.
        progressView.setVisibility(immunization.isShowProgressBar() ? View.VISIBLE : View.INVISIBLE);
        // The selected look needs selected set and no progress running. While progress shows, the
        // deselect icon is used and delete is hidden.
        if (immunization.isSelected() && !immunization.isShowProgressBar()) {
            selectionButton.setImageResource(R.drawable.ic_select);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            selectionButton.setImageResource(R.drawable.ic_deselect);
            deleteButton.setVisibility(View.GONE);
        }

        attachmentButton.setVisibility(View.GONE);
    }
}
