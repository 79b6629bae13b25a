/*
 * Binds a surgical treatment record into the shared editable row. The surgery name is the title,
 * the reason is the middle value and a formatted date is the last value. Progress, selection,
 * delete and attachment controls are then set from the item.
 */
package com.tallevan.sehatkahani.viewholders;

import android.view.View;

import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.listeners.ObjectResponseListener;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.tallevan.sehatkahani.viewholders.base.EditableViewHolder;
import com.sehatkahani.corp.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TreatmentViewHolder extends EditableViewHolder {
    public TreatmentViewHolder(View itemView, ObjectResponseListener objectResponseListener) {
        super(itemView, objectResponseListener);
    }

    @Override
    public void bind(Object obj) {
        item = obj;
        setupButtons();
        String title = ((SurgicalTreatment) item).getSurgery().getLookupDetails()[0].getValue();
        // The date field holds epoch milliseconds as text, and a non-numeric value throws
        // NumberFormatException before anything is shown.
        long yearOfConsultation = Long.parseLong(((SurgicalTreatment) item).getDate());
        // A new formatter is built on each bind and uses the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateTimeUtils.dateFormatDayMonthYear);
        String date = simpleDateFormat.format(new Date(yearOfConsultation));

        lastValue.setText(date);
        titleText.setText(title);

        middleValue.setText(((SurgicalTreatment) item).getReason());

        progressView.setVisibility(
                ((SurgicalTreatment) item).isShowProgressBar() ? View.VISIBLE : View.INVISIBLE);
        // Progress state wins over selection, so a selected row still draws deselected with delete
        // hidden while loading.
        if (((SurgicalTreatment) item).isSelected() && !((SurgicalTreatment) item).isShowProgressBar()) {
            selectionButton.setImageResource(R.drawable.ic_select);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            selectionButton.setImageResource(R.drawable.ic_deselect);
            deleteButton.setVisibility(View.GONE);
        }
        // When medical files are null, attachment visibility is not touched and keeps its previous
        // state.
        if (((SurgicalTreatment) item).getMedicalFiles() != null) {
            attachmentButton.setVisibility(
                    ((SurgicalTreatment) item).getMedicalFiles().size() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
