/*
 * Shows one ChildMedication row in a list: bind copies the title, subtitle and comments into the
 * row, sets the two labels, hides the middle row when there is no subtitle label, and shows the
 * attachment icon only for items that have one. Tapping the row passes the bound item to the
 * ChildMedicationListener given to the constructor.
 */
package com.tallevan.sehatkahani.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.entities.ChildMedication;
import com.tallevan.sehatkahani.listeners.ChildMedicationListener;
import com.sehatkahani.corp.app.R;

import app.ui.holder.BindableViewHolder;

public class ChildMedicationViewHolder2 extends BindableViewHolder<ChildMedication> {

    private View rootLayout;
    private TextView titleText;
    private TextView middleLabel;
    private TextView middleValue;
    private TextView lastLabel;
    private TextView lastValue;
    private ImageButton attachmentButton;
    /**
     * Holds the item from the latest bind; the click listener reads this field, so a recycled
     * holder reports the item it currently shows.
     */
    ChildMedication medication = null;
    private ChildMedicationListener listener;

    public ChildMedicationViewHolder2(ViewGroup viewGroup, ChildMedicationListener listener) {
        super(viewGroup, R.layout.item_child_medication);
        this.listener = listener;
    }

    @Override
    protected void setupViews(View rootView) {
        rootLayout = rootView.findViewById(R.id.relLayout);
        titleText = rootView.findViewById(R.id.txtTitle);
        middleLabel = rootView.findViewById(R.id.lblMiddle);
        lastLabel = rootView.findViewById(R.id.lblLast);
        middleValue = rootView.findViewById(R.id.txtMiddle);
        lastValue = rootView.findViewById(R.id.txtLast);
        attachmentButton = rootView.findViewById(R.id.btnAttachment);
    }

    @Override
    public void bind(ChildMedication item) {
        this.medication = item;
        setContent(medication.getTitle(), medication.getSubTitle(), medication.getComments(), medication.isHasAttachment());
        setLabels(medication.getSubTitleLabel(), medication.getCommentsLabel());
        // The middle label and value are hidden together based on the label, not the value, so a
        // subtitle that has no label is not shown.
        if (TextUtils.isEmpty(medication.getSubTitleLabel())) {
            middleLabel.setVisibility(View.GONE);
            middleValue.setVisibility(View.GONE);
        } else {
            middleLabel.setVisibility(View.VISIBLE);
            middleValue.setVisibility(View.VISIBLE);
        }
        // Overwrites the item's id with the adapter position on every bind, so the entity is changed
        // as well as displayed.
        medication.setId(getAdapterPosition());
        rootLayout.setOnClickListener(view -> listener.onChildMedicationSelected(medication));
    }

    /**
     * The lastLabel parameter shadows the field of the same name, so the field is reached through
     * this.
     */
    public void setLabels(String subTitleLabel, String lastLabel) {
        middleLabel.setText(subTitleLabel);
        this.lastLabel.setText(lastLabel);
    }

    public void setContent(String title, String subTitle, String lastValue, boolean hasAttachment) {
        titleText.setText(title);
        middleValue.setText(subTitle);
        this.lastValue.setText(lastValue);
        // GONE rather than INVISIBLE, so an absent attachment icon takes up no space in the row.
        attachmentButton.setVisibility(hasAttachment ? View.VISIBLE : View.GONE);
    }
}
