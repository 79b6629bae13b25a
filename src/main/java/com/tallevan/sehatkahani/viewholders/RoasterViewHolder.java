/*
 * Shows one row in a list of schedule slots to delete: the start and end time, the duration in
 * minutes and the consultation count, with a checkbox tied to a shared list of selected slot ids.
 * The list is passed in by the caller and changed here. All rows built with the same list share
 * one selection, and that selection survives row recycling.
 */
package com.tallevan.sehatkahani.viewholders;

import android.view.View;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.components.CheckBox;
import com.tallevan.sehatkahani.components.RedTitleValueView;
import com.tallevan.sehatkahani.entities.RoasterData;
import com.tallevan.sehatkahani.entities.SimpleTime;
import com.sehatkahani.corp.app.R;

import app.ui.holder.BindableViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class RoasterViewHolder extends BindableViewHolder<RoasterData> {

    /**
     * Owned by the caller and changed in place by the checkbox listener. The caller reads it to
     * find which slots are checked.
     */
    private final ArrayList<Integer> selectedIds;
    private CheckBox checkBox;

    private RedTitleValueView startTimeView;
    private RedTitleValueView endTimeView;
    private RedTitleValueView durationView;
    private RedTitleValueView consultationsView;

    public RoasterViewHolder(ViewGroup parent, ArrayList<Integer> selectedIds) {
        super(parent, R.layout.item_delete_roaster_schedule);
        this.selectedIds = selectedIds;
    }


    @Override
    protected void setupViews(View itemView) {
        checkBox = itemView.findViewById(R.id.itemCheckbox);

        startTimeView = itemView.findViewById(R.id.txtStartTime);
        durationView = itemView.findViewById(R.id.txtDuration);
        endTimeView = itemView.findViewById(R.id.txtEndTime);
        consultationsView = itemView.findViewById(R.id.txtConsultations);
    }

    @Override
    public void bind(RoasterData data) {
        startTimeView.getTvValue().setText(new SimpleTime(data.getTimeStart()).toString());
        endTimeView.getTvValue().setText(new SimpleTime(data.getTimeEnd()).toString());
        // A duration of 30 is shown as "30 MIN".
        durationView.getTvValue().setText(String.format(Locale.getDefault(), "%d MIN", data.getDuration()));
        consultationsView.getTvValue().setText(String.valueOf(data.getConsultationCount()));

        // The old listener is cleared before setChecked. Restoring a recycled row's state would
        // otherwise fire it and add or remove the previous slot's id.
        checkBox.setOnCheckedChangeListener(null);
        // checked if the id is in the selected ids
        checkBox.setChecked(selectedIds.contains(data.getId()));
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // The id is only added on a change to checked, so re-binding a checked row does
                // not add it twice.
                selectedIds.add(data.getId());
            } else {
                // Integer.valueOf makes this remove(Object), which removes by value. With a bare
                // int, remove would take it as an index; for an id of 5 in [12, 5] that throws
                // IndexOutOfBoundsException.
                selectedIds.remove(Integer.valueOf(data.getId()));
            }
        });
    }
}
